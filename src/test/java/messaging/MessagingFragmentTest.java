/*
 * Tests the Messages screen opened from the menu button. The first test waits for a three-row list
 * and opens rows to check subject and body text with their style spans. It returns to the list by
 * the back button, by Back and by a tap on the subject, and a last Back must remove every
 * MessagingFragment. The second test logs in as a subscriber with no messages and checks that the
 * loading dialog closes on an empty list. Helpers wait for the list to reach a row count, build a
 * row view from the adapter to read its subject, and open a row by item click.
 */
package messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testing.AppRun;
import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class MessagingFragmentTest {

    @Test
    public void menuListsMessagesOpensOneAndBackReturns() throws Exception {
        MobileActivity main = AppRun.openMain();
        main.findViewById(R.id.messagesButton).performClick();
        ListView list = listOf(main, 3);
        assertEquals("Messages", ((TextView) main.findViewById(R.id.title)).getText().toString());
        // rowText builds the row from the adapter rather than reading a laid-out child, so it
        // works for any position.
        assertEquals("Welcome to Demo TV", rowText(list, 0));

        open(main, list, 0);
        Spanned subject = (Spanned) ((TextView) main.findViewById(R.id.message_subject)).getText();
        Spanned body = (Spanned) ((TextView) main.findViewById(R.id.message_text)).getText();
        assertEquals("Welcome to Demo TV", subject.toString());
        assertEquals(1, subject.getSpans(0, subject.length(), StyleSpan.class).length);
        assertEquals("Your account is ready. Enjoy live TV and movies on demand.", body.toString());
        assertEquals(1, body.getSpans(0, body.length(), StyleSpan.class).length);

        main.findViewById(R.id.back_button).performClick();
        list = listOf(main, 3);
        open(main, list, 2);
        assertEquals("Maintenance", ((TextView) main.findViewById(R.id.message_subject)).getText().toString());
        // Back from an open message returns to the list rather than leaving Messages, and the list
        // still shows 3 rows with Maintenance at position 2.
        main.onBackPressed();
        list = listOf(main, 3);
        assertEquals("Maintenance", rowText(list, 2));

        // a tap on the subject returns to the one list too; Back then leaves Messages
        open(main, list, 1);
        main.findViewById(R.id.message_subject).performClick();
        // Only the wait matters here: the subject tap must bring back the list with all 3 rows.
        listOf(main, 3);
        main.onBackPressed();
        AppRun.settle(500);
        // Zero remaining MessagingFragment instances means Back from the list left Messages
        // entirely.
        assertEquals(0, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MessagingFragment).count());
    }

    @Test
    public void subscriberWithoutMessagesGetsEmptyList() throws Exception {
        AppRun.portal();
        Intent start = AppRun.login(AppRun.launch(), "5551003", "secret3");
        MobileActivity main = Robolectric.buildActivity(MobileActivity.class, start).setup().get();
        main.findViewById(R.id.messagesButton).performClick();
        AppRun.waitFor(() -> main.findViewById(R.id.messageList) != null, 5000);
        // The latest dialog right after the list view appears must be the loading ProgressDialog,
        // and the count is read only after it closes, so an empty list is not confused with one
        // still loading.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        AppRun.waitFor(() -> !loading.isShowing(), 20000);
        assertEquals(0, ((ListView) main.findViewById(R.id.messageList)).getCount());
    }

    private static ListView listOf(MobileActivity main, int rows) {
        AppRun.waitFor(() -> main.findViewById(R.id.messageList) != null
                && ((ListView) main.findViewById(R.id.messageList)).getCount() == rows, 20000);
        return main.findViewById(R.id.messageList);
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.message_subject))
                .getText().toString();
    }

    private static void open(MobileActivity main, ListView list, int position) {
        // The position is passed as both position and id, and the wait that follows ensures the
        // message view is up before callers read it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppRun.waitFor(() -> main.findViewById(R.id.message_text) != null, 5000);
    }
}
