package au.com.aldafen.sharedliberaray

import java.util.Currency

object CurrencyUtils {
    // A new list of the currency symbols each call, so callers may change it
    fun getAllCurrencies(): ArrayList<String> =
        ArrayList(Currency.getAvailableCurrencies().map { it.symbol }.distinct().sorted())
}
