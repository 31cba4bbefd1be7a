package app.data;

import h4.h_2;

public interface PreferenceProvider extends PreferenceStore {
    h_2<Boolean> getBooleanStream(String key, boolean defaultValue);

    h_2<Long> getLongStream(String key, long defaultValue);

    h_2<String> getStringStream(String key, String defaultValue);

    h_2<Integer> getIntStream(String key, int defaultValue);

    final class DefaultImpls {
        // Uses "" as the default value when bit 2 of the mask is set.
        public static h_2 getStringStream$default(PreferenceProvider preferenceProvider, String key, String str, int mask, Object handler) {
            // A non-null handler marks a super call, which cannot carry default arguments, so it
            // is rejected.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getStringStream");
            }
            String defaultValue = str;
            if ((mask & 2) != 0) {
                defaultValue = "";
            }
            // Only bit 2 of the mask is checked; the key is passed on unchecked.
            return preferenceProvider.getStringStream(key, defaultValue);
        }
    }
}
