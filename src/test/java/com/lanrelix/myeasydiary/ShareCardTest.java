/*
 * Tests the share card, which ShareCard builds from a CalendarEntry passed as Gson JSON in the
 * "myjson" extra. The first test switches between the two themes and answers an ACTION_PICK
 * request with a small PNG served from a registered content uri. It then sends the message through
 * the EditText editor and back into a new card. The other two tests cover sharing. With the
 * storage permission granted, the card must end up as a non-empty CARD_<digits>.png under
 * Pictures/EasyDiary and a chooser wrapping ACTION_SEND must start. Without it, only a permission
 * request may follow.
 */
package com.lanrelix.myeasydiary;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanrelix.myeasydiary.Cards.EditText;
import com.lanrelix.myeasydiary.Cards.ShareCard;
import com.lanrelix.myeasydiary.Room.CalendarEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

public class ShareCardTest extends AppTestSupport {
    /**
     * Holds the PNG handed back as the gallery result; JUnit deletes the folder after each test.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private ShareCard open(Intent intent) {
        return Robolectric.buildActivity(ShareCard.class, intent).setup().get();
    }

    /**
     * Builds a rating-1 entry for day(0) with the given message and opens the card with the entry
     * serialised as JSON in the intent.
     */
    private ShareCard open(String message) {
        CalendarEntry entry = new CalendarEntry();
        entry.setDateVal(day(0));
        entry.setRating(1);
        entry.setMessage(message);
        return open(new Intent(context, ShareCard.class).putExtra("myjson", new Gson().toJson(entry)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The public Pictures folder's EasyDiary subfolder, where a shared card is expected to be
     * saved; the test without the permission needs it never to be created.
     */
    private File picturesDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EasyDiary");
    }

    @Test
    public void cardSwitchesThemesTakesPictureAndEdits() throws Exception {
        ShareCard card = open("Walk by the sea");
        assertEquals("Walk by the sea", text(card, R.id.tv_message));
        View one = card.findViewById(R.id.themeone), two = card.findViewById(R.id.themetwo);
        card.findViewById(R.id.llsel_themeone).performClick();
        assertEquals(View.VISIBLE, one.getVisibility());
        assertEquals(View.GONE, two.getVisibility());
        card.findViewById(R.id.llsel_themetwo).performClick();
        assertEquals(View.GONE, one.getVisibility());
        assertEquals(View.VISIBLE, two.getVisibility());

        shadowOf(card.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ImageView picture = card.findViewById(R.id.card_img);
        picture.performClick();
        IntentForResult pick = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery answers with its content uri for the picked file.
        File png = temp.newFile("pic.png");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://gallery/images/7");
        // Registers the PNG's stream under the made-up content uri, so the card's content resolver
        // can open it when the pick result arrives; an 8x6 RGB image is enough to give a non-null
        // drawable.
        shadowOf(card.getContentResolver()).registerInputStream(picked, new FileInputStream(png));
        shadowOf(card).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(picture.getDrawable());

        card.findViewById(R.id.but_edit).performClick();
        // The edit button starts EditText, and its started intent is reused to build the editor.
        // Saving must finish the editor and start a new ShareCard that shows the edited text.
        EditText editor = Robolectric.buildActivity(EditText.class, shadowOf(card).getNextStartedActivity()).setup().get();
        ((TextView) editor.findViewById(R.id.et_content)).setText("Walk in the rain");
        editor.findViewById(R.id.img_save).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("Walk in the rain", text(open(shadowOf(editor).getNextStartedActivity()), R.id.tv_message));
    }

    @Test
    public void shareSavesCardAndOpensChooser() {
        ShareCard card = open("Walk by the sea");
        shadowOf(card.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        card.findViewById(R.id.but_share).performClick();
        PopupWindow popup = shadowOf(card.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The share completes in delayed main-looper work, so the clock is moved on by one second
        // twice before the saved file and the chooser are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        File[] saved = picturesDir().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("CARD_\\d+\\.png") && saved[0].length() > 0);
        Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream must be the file uri of the saved card itself, and the popup shown while
        // saving must be dismissed by now.
        assertEquals(Uri.fromFile(saved[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(popup.isShowing());
    }

    @Test
    public void shareWithoutPermissionAsksForIt() {
        ShareCard card = open("Walk by the sea");
        card.findViewById(R.id.but_share).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(card).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission, the request must come first: no popup is shown and the Pictures
        // folder is never created.
        assertNull(shadowOf(card.getApplication()).getLatestPopupWindow());
        assertFalse(picturesDir().exists());
    }
}
