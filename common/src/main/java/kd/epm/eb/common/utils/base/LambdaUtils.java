package kd.epm.eb.common.utils.base;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.apache.commons.lang3.tuple.Pair;

public class LambdaUtils {

    /** Runs the call, rethrowing a checked exception unchecked. */
    public static <T> T get(Callable<T> call) {
        try {
            return call.call();
        } catch (RuntimeException e) {
            // Unchecked exceptions pass unwrapped, so callers can catch their real type.
            throw e;
        } catch (Exception e) {
            // Checked ones are wrapped in IllegalStateException with the cause kept.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Left: the items that match, right: the others, each in list order. */
    public static <T> Pair<List<T>, List<T>> getMatchedAndNotMatchedListPair(List<T> list, Predicate<T> predicate) {
        List<T> matched = new ArrayList<>();
        List<T> notMatched = new ArrayList<>();
        // A null list gives two empty lists.
        if (list != null) {
            for (T item : list) {
                (predicate.test(item) ? matched : notMatched).add(item);
            }
        }
        return Pair.of(matched, notMatched);
    }
}
