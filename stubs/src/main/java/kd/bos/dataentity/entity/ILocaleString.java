// Stand-in for the platform API, not the real platform: localized text.
package kd.bos.dataentity.entity;

public interface ILocaleString {

    @Override
    String toString();
}
