package app.model2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.annotation.Nullable;

public final class Timestamp implements Comparable {

    /**
     * Tried in this order by parse; the first pattern that succeeds wins. formats[0] is also the
     * only pattern used for output.
     */
    private static final String[] formats = new String[] {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss.SS"
    };
    /**
     * Shared by every instance for formatting; SimpleDateFormat is not thread-safe, so formatIso
     * uses it under the class lock.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat(formats[0]);
    private Date date;
    private Calendar calendar = Calendar.getInstance();

    public Timestamp() {
        // Subtracts the default time zone's current offset (including daylight
        // saving time) from the current time.
        Calendar cal = Calendar.getInstance();
        int offset = cal.getTimeZone().getOffset(cal.getTimeInMillis());
        // For example, in a zone at UTC+2 the stored instant is two hours before the current time.
        date = new Date(cal.getTimeInMillis()-offset);
    }

    public Timestamp(long time) {
        this(new Date(time));
    }

    public Timestamp(Date date) {
        this.date = date;
    }

    /**
     * Reuses the instance's calendar, so concurrent calls on the same Timestamp interfere; the
     * result is a new Timestamp and this one is left unchanged.
     */
    private final Timestamp addField(int field, int value) {
        Calendar calendar = this.calendar;
        calendar.setTime(date);
        calendar.add(field, value);
        return new Timestamp(calendar.getTime());
    }

    private static synchronized String formatIso(Date date) {
        return formatter.format(date);
    }

    /**
     * Returns null when no pattern matches. The parse is lenient and may stop before the end of
     * the string, so trailing text is ignored. The fraction of a second is decimal: it is padded
     * or cut to three digits of milliseconds first, so ".5" and ".50" are 500 ms.
     */
    @Nullable
    public static Timestamp parse(String date) {
        // "$100" is group 1 followed by "00", as the pattern has one group.
        date = date.replaceFirst("\\.(\\d+)", ".$100").replaceFirst("\\.(\\d{3})\\d*", ".$1");
        for (String format : formats) {
            Timestamp t = parseWithPattern(date, format);
            if (t != null) return t;
        }
        return null;
    }

    @Nullable
    private static Timestamp parseWithPattern(String date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            return new Timestamp(formatter.parse(date));
        } catch (ParseException e) {
            return null;
        }
    }

    public final Timestamp plusDays(int days) {
        return addField(Calendar.DAY_OF_MONTH, days);
    }

    public final Timestamp plusMinutes(int minutes) {
        return addField(Calendar.MINUTE, minutes);
    }

    public final Timestamp plusSeconds(int seconds) {
        return addField(Calendar.SECOND, seconds);
    }

    /**
     * Any non-Timestamp object compares as equal, and null compares as smaller.
     */
    @Override
    public int compareTo(Object o) {
        if (o == null) return 1;
        if (o instanceof Timestamp) {
            return date.compareTo(((Timestamp) o).date);
        }
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof Timestamp)) return false;
        return ((Timestamp) o).date.equals(this.date);
    }

    public final Date getDate() {
        return date;
    }

    // Other names callers use for the date and its time.

    public final Date toDate() {
        return date;
    }

    public final Date getTimestamp() {
        return date;
    }

    public final long getTime() {
        return date.getTime();
    }

    /**
     * The time the given number of minutes later.
     */
    public final Timestamp offset(int minutes) {
        return plusMinutes(minutes);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both depend only on the date.
        return date.hashCode() * 31;
    }

    @Override
    public String toString() {
        return formatIso(date).trim();
    }

}
