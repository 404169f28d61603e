package app.merchant;

import static org.junit.Assert.assertArrayEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "Yesterday" range of the reports' date filter (the stand-in answers the reports whatever their dates). */
@RunWith(RobolectricTestRunner.class)
public class DateRangeTest {

    @Test
    public void yesterdayRunsFromItsMidnightToItsLastSecond() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        // the format TransactionDateFilterActivity sends the range in
        String[] range = AppUtils.getYesterdayRange(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US));
        assertArrayEquals(new String[] {yesterday + " 00:00:00", yesterday + " 23:59:59"}, range);
    }
}
