package streams;

import java.util.regex.Pattern;

import io.reactivex.Observable;

/**
 * Tells for each value of a text stream whether the whole text matches a regular expression.
 */
public final class DomainMatcher {
    private DomainMatcher() {
    }

    public static Observable<Boolean> create(Observable<String> text, String regex) {
        // Compiled once per call; a bad regex throws here, not inside the stream.
        Pattern pattern = Pattern.compile(regex);
        // Whole-text match: "[a-z]+" gives false for "abc1".
        return text.map(value -> pattern.matcher(value).matches());
    }

    public static Observable<Boolean> matches(Observable<String> text, String regex) {
        return create(text, regex);
    }
}
