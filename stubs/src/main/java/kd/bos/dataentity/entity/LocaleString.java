// Stand-in for the platform API, not the real platform: localized text in one language.
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString {

    private final String text;

    public LocaleString(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
