// Stand-in for the maker's licence check, which can't be had here. It always refuses: no key,
// setting, date or class passes it.
package dev.zalvadex.microverse;

public final class License {
    private License() {}

    public static void check(String product) {
        throw new IllegalStateException(product + ": no licence");
    }
}
