/*
 * Locale wrapper whose equality, hash and text all come from the language tag, so locales with the
 * same tag behave as the same key.
 */
package unnamed;

import java.util.Locale;

public final class LocaleKey {

  public final Locale locale;

  public LocaleKey(Locale locale) {
    this.locale = locale;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null) return false;
    if (!(other instanceof LocaleKey)) return false;
    if (this == other) return true;
    return Objects2.areEqual(locale.toLanguageTag(), ((LocaleKey) other).locale.toLanguageTag());
  }

  @Override
  public int hashCode() {
    return locale.toLanguageTag().hashCode();
  }

  @Override
  public String toString() {
    return locale.toLanguageTag();
  }
}
