package c;

import android.content.Context;
import android.content.Intent;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

/**
 * Asks for several permissions at once; the output maps each permission name to whether it was
 * granted.
 */
public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {
    public static final a_2 a = new a_2(null);

    public static final class a_2 {
        private a_2() {
        }

        public a_2(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * c reads the names back from this same extra key.
         */
        public final Intent a(String[] input) {
            Intrinsics.checkNotNullParameter(input, "input");
            // The requested permission names travel as a string-array extra under this key.
            Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
            return putExtra;
        }
    }

    @Override
    public Intent a(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return a.a(input);
    }

    @Override
    public SynchronousResult<Map<String, Boolean>> b(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // An empty request yields an immediate result without any permission checks.
        if (input.length == 0) {
            return new SynchronousResult<>(MapsKt.emptyMap());
        }
        SynchronousResult<Map<String, Boolean>> result = null;
        boolean all = true;
        // A check result of 0 is PackageManager.PERMISSION_GRANTED.
        for (String permission : input) {
            // all stays true only while every check returns 0; once false, && skips the remaining
            // checks.
            all = all && androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == 0;
        }
        // A result is returned only when every permission already passes, each mapped to true;
        // otherwise null is returned.
        if (all) {
            // For 2 permissions mapCapacity gives 3, which is raised to 16; for 20 it gives 27,
            // which is kept.
            String[] strArr = input;
            // LinkedHashMap keeps input order, and a repeated permission ends up as a single
            // entry.
            Map linkedHashMap = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
            for (String permission : strArr) {
                Pair pairA = TuplesKt.to(permission, true);
                linkedHashMap.put(pairA.getFirst(), pairA.getSecond());
            }
            result = new SynchronousResult<>(linkedHashMap);
        }
        return result;
    }

    /**
     * -1 is Activity.RESULT_OK. Names and grant results are read from the returned intent and
     * paired by position.
     */
    @Override
    public Map<String, Boolean> c(int resultCode, Intent intent) {
        // A result code other than -1, a null intent, or either missing extra all produce the same
        // fallback.
        if (resultCode != -1) {
            return MapsKt.emptyMap();
        }
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) {
            return MapsKt.emptyMap();
        }
        // zip stops at the shorter array, so extra names or extra results are dropped; toMap keeps
        // the last value for a repeated name.
        List listB = kotlin.collections.ArraysKt.asList(permissions);
        List arrayList2 = new ArrayList(grantResults.length);
        for (int grantResult : grantResults) {
            // A grant result of 0 maps to true; any other value maps to false.
            arrayList2.add(Boolean.valueOf(grantResult == 0));
        }
        return MapsKt.toMap(CollectionsKt.zip(listB, arrayList2));
    }
}
