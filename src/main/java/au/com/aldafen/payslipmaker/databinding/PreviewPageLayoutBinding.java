package au.com.aldafen.payslipmaker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.aldafen.payslipmaker.R;

/**
 * Auto-generated classes. Do NOT modify this file. This file is auto-generated. It may be
 * overwritten if you make changes to the underlying layout file. Instead of modifying this file
 * directly, modify the {@code preview_page_layout} layout.
 */
@SuppressWarnings("checkstyle:*")
public final class PreviewPageLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView pageImage;

  /**
   * Private so that instances come only from inflate or bind, which guarantee pageImage was found.
   */
  private PreviewPageLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView pageImage) {
    this.rootView = rootView;
    this.pageImage = pageImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewPageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewPageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to resolve layout params. Attachment happens below, so bind gets
    // the layout root and not the parent. attachToParent set to true requires a non-null parent.
    View root = inflater.inflate(R.layout.preview_page_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewPageLayoutBinding bind(@NonNull View rootView) {
    // Looks up the required child view; if missing, it is reported by resource name.
    int id;
    missingId: {
      id = R.id.page_image;
      ImageView pageImage = ViewBindings.findChildViewById(rootView, id);
      if (pageImage == null) {
        break missingId;
      }

      // Throws a ClassCastException if the preview_page_layout root is not a LinearLayout.
      return new PreviewPageLayoutBinding((LinearLayout) rootView, pageImage);
    }
    // id can only be R.id.page_image here, the single lookup that can fail, so the message names
    // that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
