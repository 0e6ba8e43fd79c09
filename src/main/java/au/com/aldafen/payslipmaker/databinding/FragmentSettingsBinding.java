/*
 * Holds typed references to the root FrameLayout of the fragment_settings layout and twenty of its
 * child views, so callers use fields instead of repeated lookups. Either inflate overload builds
 * the view tree from the layout resource and hands its root to bind. bind finds every child by id
 * and then either builds the binding or throws, naming the first id it could not find. The
 * constructor is private, so bind is the only way to get an instance, and all fields are final
 * once it exists. getRoot returns the root for the caller to place on screen.
 */
package au.com.aldafen.payslipmaker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.aldafen.payslipmaker.R;

/**
 * Auto-generated classes. Do NOT modify this file. This file is auto-generated. It may be
 * overwritten if you make changes to the underlying layout file. Instead of modifying this file
 * directly, modify the {@code fragment_settings} layout.
 */
@SuppressWarnings("checkstyle:*")
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts the passed view to FrameLayout, so a layout whose root is
   * another type fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field holds one child found under the root by its layout id. The NonNull mark
   * holds because bind throws rather than passing a null view on.
   */
  @NonNull
  public final SwitchCompat settingsAutoReset;

  @NonNull
  public final AppCompatSpinner settingsCurrencyEdit;

  @NonNull
  public final EditText settingsCurrencyEditText;

  @NonNull
  public final Button settingsCurrencyFront;

  @NonNull
  public final Button settingsDateFormat;

  @NonNull
  public final EditText settingsDecimalEdit;

  @NonNull
  public final Button settingsDecimalPlacement;

  @NonNull
  public final LinearLayout settingsNextContactSupport;

  /**
   * Looked up by its own id, separate from settingsNextContactSupport, so both views must be
   * present for bind to succeed; the same applies to the other LinearLayout and ImageButton pairs.
   */
  @NonNull
  public final ImageButton settingsNextContactSupport1;

  @NonNull
  public final EditText settingsNextEdit;

  @NonNull
  public final LinearLayout settingsNextProfile;

  @NonNull
  public final ImageButton settingsNextProfile1;

  @NonNull
  public final LinearLayout settingsNextTemplate;

  @NonNull
  public final ImageButton settingsNextTemplate1;

  @NonNull
  public final EditText settingsPrefixEdit;

  @NonNull
  public final EditText settingsThousandEdit;

  @NonNull
  public final TextView settingsVersion;

  @NonNull
  public final Button settingsYearStart;

  @NonNull
  public final LinearLayout settingsYtdReset;

  @NonNull
  public final Button settingsYtdResetDate;

  /**
   * Called only from bind, after every lookup has succeeded. Several parameters share a type, with
   * five EditText and five Button, so a swapped argument in bind would still compile but would
   * wire the wrong view to a field.
   */
  private FragmentSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull SwitchCompat settingsAutoReset, @NonNull AppCompatSpinner settingsCurrencyEdit,
      @NonNull EditText settingsCurrencyEditText, @NonNull Button settingsCurrencyFront,
      @NonNull Button settingsDateFormat, @NonNull EditText settingsDecimalEdit,
      @NonNull Button settingsDecimalPlacement, @NonNull LinearLayout settingsNextContactSupport,
      @NonNull ImageButton settingsNextContactSupport1, @NonNull EditText settingsNextEdit,
      @NonNull LinearLayout settingsNextProfile, @NonNull ImageButton settingsNextProfile1,
      @NonNull LinearLayout settingsNextTemplate, @NonNull ImageButton settingsNextTemplate1,
      @NonNull EditText settingsPrefixEdit, @NonNull EditText settingsThousandEdit,
      @NonNull TextView settingsVersion, @NonNull Button settingsYearStart,
      @NonNull LinearLayout settingsYtdReset, @NonNull Button settingsYtdResetDate) {
    this.rootView = rootView;
    this.settingsAutoReset = settingsAutoReset;
    this.settingsCurrencyEdit = settingsCurrencyEdit;
    this.settingsCurrencyEditText = settingsCurrencyEditText;
    this.settingsCurrencyFront = settingsCurrencyFront;
    this.settingsDateFormat = settingsDateFormat;
    this.settingsDecimalEdit = settingsDecimalEdit;
    this.settingsDecimalPlacement = settingsDecimalPlacement;
    this.settingsNextContactSupport = settingsNextContactSupport;
    this.settingsNextContactSupport1 = settingsNextContactSupport1;
    this.settingsNextEdit = settingsNextEdit;
    this.settingsNextProfile = settingsNextProfile;
    this.settingsNextProfile1 = settingsNextProfile1;
    this.settingsNextTemplate = settingsNextTemplate;
    this.settingsNextTemplate1 = settingsNextTemplate1;
    this.settingsPrefixEdit = settingsPrefixEdit;
    this.settingsThousandEdit = settingsThousandEdit;
    this.settingsVersion = settingsVersion;
    this.settingsYearStart = settingsYearStart;
    this.settingsYtdReset = settingsYtdReset;
    this.settingsYtdResetDate = settingsYtdResetDate;
  }

  /**
   * Returns the same FrameLayout on every call. The covariant return type lets callers use it as a
   * FrameLayout without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the inflater has no parent layout params to apply to the root,
    // and nothing attaches it, so the caller must add the returned root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params suited to it. attachToRoot is false
    // so the inflater returns the layout root itself and not the parent, which is the view bind
    // needs.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere, for example a view the caller already holds. Lookups
   * search the views under rootView and run in a fixed order, and that order decides which id is
   * reported when more than one is missing.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by resource name.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the error path with
    // id still holding the id that failed. That is why id is declared outside the block and set
    // before each lookup. For example, if settings_date_format is absent, the first four lookups
    // succeed, id is left as R.id.settings_date_format, and that name appears in the message.
    missingId: {
      id = R.id.settings_auto_reset;
      SwitchCompat settingsAutoReset = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutoReset == null) {
        break missingId;
      }

      id = R.id.settings_currency_edit;
      AppCompatSpinner settingsCurrencyEdit = ViewBindings.findChildViewById(rootView, id);
      if (settingsCurrencyEdit == null) {
        break missingId;
      }

      id = R.id.settings_currency_edit_text;
      EditText settingsCurrencyEditText = ViewBindings.findChildViewById(rootView, id);
      if (settingsCurrencyEditText == null) {
        break missingId;
      }

      id = R.id.settings_currency_front;
      Button settingsCurrencyFront = ViewBindings.findChildViewById(rootView, id);
      if (settingsCurrencyFront == null) {
        break missingId;
      }

      id = R.id.settings_date_format;
      Button settingsDateFormat = ViewBindings.findChildViewById(rootView, id);
      if (settingsDateFormat == null) {
        break missingId;
      }

      id = R.id.settings_decimal_edit;
      EditText settingsDecimalEdit = ViewBindings.findChildViewById(rootView, id);
      if (settingsDecimalEdit == null) {
        break missingId;
      }

      id = R.id.settings_decimal_placement;
      Button settingsDecimalPlacement = ViewBindings.findChildViewById(rootView, id);
      if (settingsDecimalPlacement == null) {
        break missingId;
      }

      id = R.id.settings_next_contact_support;
      LinearLayout settingsNextContactSupport = ViewBindings.findChildViewById(rootView, id);
      if (settingsNextContactSupport == null) {
        break missingId;
      }

      id = R.id.settings_next_contact_support1;
      ImageButton settingsNextContactSupport1 = ViewBindings.findChildViewById(rootView, id);
      if (settingsNextContactSupport1 == null) {
        break missingId;
      }

      id = R.id.settings_next_edit;
      EditText settingsNextEdit = ViewBindings.findChildViewById(rootView, id);
      if (settingsNextEdit == null) {
        break missingId;
      }

      id = R.id.settings_next_profile;
      LinearLayout settingsNextProfile = ViewBindings.findChildViewById(rootView, id);
      if (settingsNextProfile == null) {
        break missingId;
      }

      id = R.id.settings_next_profile1;
      ImageButton settingsNextProfile1 = ViewBindings.findChildViewById(rootView, id);
      if (settingsNextProfile1 == null) {
        break missingId;
      }

      id = R.id.settings_next_template;
      LinearLayout settingsNextTemplate = ViewBindings.findChildViewById(rootView, id);
      if (settingsNextTemplate == null) {
        break missingId;
      }

      id = R.id.settings_next_template1;
      ImageButton settingsNextTemplate1 = ViewBindings.findChildViewById(rootView, id);
      if (settingsNextTemplate1 == null) {
        break missingId;
      }

      id = R.id.settings_prefix_edit;
      EditText settingsPrefixEdit = ViewBindings.findChildViewById(rootView, id);
      if (settingsPrefixEdit == null) {
        break missingId;
      }

      id = R.id.settings_thousand_edit;
      EditText settingsThousandEdit = ViewBindings.findChildViewById(rootView, id);
      if (settingsThousandEdit == null) {
        break missingId;
      }

      id = R.id.settings_version;
      TextView settingsVersion = ViewBindings.findChildViewById(rootView, id);
      if (settingsVersion == null) {
        break missingId;
      }

      id = R.id.settings_year_start;
      Button settingsYearStart = ViewBindings.findChildViewById(rootView, id);
      if (settingsYearStart == null) {
        break missingId;
      }

      id = R.id.settings_ytd_reset;
      LinearLayout settingsYtdReset = ViewBindings.findChildViewById(rootView, id);
      if (settingsYtdReset == null) {
        break missingId;
      }

      id = R.id.settings_ytd_reset_date;
      Button settingsYtdResetDate = ViewBindings.findChildViewById(rootView, id);
      if (settingsYtdResetDate == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all twenty lookups succeed, so a root of the wrong
      // type gives ClassCastException, not the missing-view message.
      return new FragmentSettingsBinding((FrameLayout) rootView, settingsAutoReset,
          settingsCurrencyEdit, settingsCurrencyEditText, settingsCurrencyFront, settingsDateFormat,
          settingsDecimalEdit, settingsDecimalPlacement, settingsNextContactSupport,
          settingsNextContactSupport1, settingsNextEdit, settingsNextProfile, settingsNextProfile1,
          settingsNextTemplate, settingsNextTemplate1, settingsPrefixEdit, settingsThousandEdit,
          settingsVersion, settingsYearStart, settingsYtdReset, settingsYtdResetDate);
    }
    // Converts the numeric id to the "package:type/entry" form, e.g.
    // "au.com.aldafen.payslipmaker:id/settings_version", so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, so a layout and binding that do not match
    // fail at bind time, not later on first use of a field. getResourceName itself throws
    // Resources.NotFoundException if the id cannot be resolved.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
