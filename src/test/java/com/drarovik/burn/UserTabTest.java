/*
 * Drives the main screen's user tab and the screens behind its list entries under Robolectric,
 * then checks both what the UI shows and what arrived in the inherited server object (user fields,
 * uploaded images, suggestions). Before each test, loggedIn() clears the shared static image
 * lists, maps the "media" authority to the Media provider and logs user 501 in through App. main()
 * and open() bring up the tab and the screen under a list entry, while popupItem() and
 * receiveResult play the system picker and camera by handing results straight back to the
 * activity. Network, Glide and AsyncTask work runs off the test thread, so assertions that depend
 * on it first poll with waitFor.
 */
package com.drarovik.burn;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.azhon.appupdate.manager.DownloadManager;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.drarovik.burn.activity.ChangPhoneAct;
import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.me.AboutUsAct;
import com.drarovik.burn.activity.me.CurrentVersionAct;
import com.drarovik.burn.activity.me.HeadImgMagnifyAct;
import com.drarovik.burn.activity.me.HelpAct;
import com.drarovik.burn.activity.me.MeOrderAct;
import com.drarovik.burn.activity.me.PersonalDataAct;
import com.drarovik.burn.activity.me.SuggestAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.utils.AnalyticsUtil;
import com.drarovik.burn.utils.img.ImageHolder;
import com.drarovik.burn.utils.pression.easypermissions.SettingsDialogHolder;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Dispatcher;

import burnserver.BurnServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user tab and the screens behind it, against the server stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserTabTest extends ServerTest {
    /**
     * The two storage permissions; tests that grant them up front reach the picture popup at once,
     * while the others first get a permission request with code 10001.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Context ctx;
    /**
     * The server-side record of the logged-in user; tests read its fields (nickname, age, gender,
     * userpic) to see what the app actually sent.
     */
    private BurnServer.User user;

    @Before
    public void loggedIn() {
        ctx = RuntimeEnvironment.getApplication();
        // Both lists are static, so without clearing they would carry images and camera files over
        // from earlier tests in the same JVM.
        ImageHolder.selectedImages.clear();
        Media.photos.clear();
        // "media" is MediaStore's authority, so the app's MediaStore queries and inserts, such as
        // the camera's output row, land in Media.
        Robolectric.setupContentProvider(Media.class, "media");
        user = new BurnServer.User();
        // The uid appears in uploaded image ids such as 2_501_0, and the mobile number is the
        // second line of the tab's user text.
        user.uid = "501";
        user.username = user.mobile = "13800000001";
        server.users.put(user.uid, user);
        // The session from server.login is stored as the app's random id (logout clears it to ""),
        // so the screens' requests count as this user's; the blank slots include the nickname,
        // which starts empty.
        App.saveUser(server.login(user), user.uid, user.username, "", "", "", user.mobile);
    }

    /**
     * Robolectric's main looper holds posted work until idled; this runs everything due, such as
     * fragment transactions or UI callbacks, before the next assertion.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The main screen on its 个人 tab, once its own start requests are answered. */
    private static MainTabAct main() throws InterruptedException {
        // setup() runs create, start and resume; index 3 selects the user tab.
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        main.selectTab(3);
        // The screen fires requests as it starts; waiting until OkGo's shared dispatcher has none
        // queued or running lets each test begin with those answered rather than having them land
        // mid-test.
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> d.queuedCallsCount() + d.runningCallsCount() == 0);
        return main;
    }

    /** Taps the user tab's entry and builds the screen it starts. */
    private static <T extends Activity> ActivityController<T> open(MainTabAct main, int entry, Class<T> screen) {
        ListView list = main.findViewById(R.id.lv_entries);
        // Position and id are both the entry index: 0 personal data, 1 orders, 2 feedback, 3 help,
        // 4 about, 5 version, and 6 and 7 as used in the first test.
        list.performItemClick(null, entry, entry);
        // getNextStartedActivity removes the intent it returns, so repeated opens each see only
        // their own; building the screen from that same intent keeps its extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    private static String userText(MainTabAct main) {
        // Logged in this reads nickname and mobile on two lines; logged out it reads the login
        // prompt.
        return ((TextView) main.findViewById(R.id.tv_user)).getText().toString();
    }

    /** A photo of random pixels (so that it compresses badly as PNG) in the app's cache dir. */
    private File photo(String name, int side) throws IOException {
        // Worked size: side 500 gives 250,000 pixels of 24 random bits each, which PNG can barely
        // shrink, so the file stays near three bytes a pixel and a JPEG upload comes out clearly
        // smaller.
        Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        int[] px = new int[side * side];
        // Seeding with the side makes each size give the same picture on every run.
        Random r = new Random(side);
        // Alpha is forced to 0xff, so any transparent pixel later seen in a shown image comes from
        // rounding, not from the photo.
        for (int i = 0; i < px.length; i++) px[i] = 0xff000000 | r.nextInt(0x1000000);
        b.setPixels(px, 0, side, 0, 0, side, side);
        // The cache dir lets the app read the file back through the plain file Uri the tests hand
        // it.
        File f = new File(ctx.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The device's MediaStore: its photos' files by id from 1; a camera shot adds one (to be written). */
    public static class Media extends ContentProvider {
        static final List<File> photos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            // Rows carry exactly the columns asked for, in the caller's order.
            MatrixCursor c = new MatrixCursor(cols);
            for (int i = 0; i < photos.size(); i++) {
                // The collection Uri lists every photo; any other Uri, such as one ending in /2,
                // keeps only the photo whose 1-based id equals its last segment, here
                // photos.get(1).
                if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && !uri.getLastPathSegment().equals("" + (i + 1))) continue;
                Object[] row = new Object[cols.length];
                for (int j = 0; j < cols.length; j++) {
                    // _data gets the file path, _id the id as a string, and any other column the
                    // text "Camera".
                    row[j] = cols[j].equals("_data") ? photos.get(i).getPath() : cols[j].equals("_id") ? "" + (i + 1) : "Camera";
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file is only named, not created: with two photos already held, the name is
            // shot2.jpg and the returned Uri ends in /3, so id minus one indexes it in photos.
            photos.add(new File(getContext().getCacheDir(), "shot" + photos.size() + ".jpg"));
            return ContentUris.withAppendedId(uri, photos.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String sel, String[] args) {
            return 0;
        }
    }

    /** Taps an item of the picture popup the screen just opened; returns the request it started. */
    private static ShadowActivity.IntentForResult popupItem(Activity act, int item) {
        // The latest popup window the application shadow recorded is the picture popup the click
        // just opened; the request returned carries the intent that receiveResult matches its
        // answer against.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return shadowOf(act).getNextStartedActivityForResult();
    }

    /** The bitmap Glide put in the view, once it has. */
    private static Bitmap shown(ImageView v) {
        Drawable d = v.getDrawable();
        // During Glide's cross-fade the new picture is layer 1 of the TransitionDrawable.
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
        if (d != null) d = d.getCurrent(); // Glide wraps square pictures in a SquaringDrawable
        // Null until Glide has put a bitmap in place, which is why tests poll on it.
        return d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void userTabShowsUserOpensItsScreensAndLogsOut() throws Exception {
        // Same session, now with nickname 小明, so the tab's text has both lines.
        App.saveUser(App.getAppRandomId(), user.uid, user.username, "", "", "小明", user.mobile);
        // The firstLogin extra makes the tab show its first-login guide, walked through further
        // down.
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class,
                new Intent(ctx, MainTabAct.class).putExtra("firstLogin", "first_login")).setup().get();
        // Lets posted UI work finish so the user text is filled in.
        idle();
        assertEquals("小明\n13800000001", userText(main));
        Class<?>[] screens = {PersonalDataAct.class, MeOrderAct.class, SuggestAct.class, HelpAct.class,
                AboutUsAct.class, CurrentVersionAct.class};
        ListView list = main.findViewById(R.id.lv_entries);
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(null, i, i);
            // Entries 0 to 5 each start one screen; each assert takes its intent off the queue in
            // turn.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        list.performItemClick(null, 6, 6);
        // Entry 6 starts a screen carrying an int extra "entry" of 103.
        assertEquals(103, shadowOf(main).getNextStartedActivity().getIntExtra("entry", 0));
        // The first-login guide pins its last picture to where the user dragged in this tab.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 321, 0));
        // Three taps of the next-step button take the guide to that last picture.
        for (int i = 0; i < 3; i++) main.findViewById(R.id.tv_next_step).performClick();
        assertEquals(321, ((RelativeLayout.LayoutParams) main.findViewById(R.id.iv_cuowutiji).getLayoutParams()).topMargin);

        // Entry 7 logs out: it starts LoginAct flagged islogout and clears both the session id and
        // the stored nickname 小明.
        list.performItemClick(null, 7, 7);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("islogout", false));
        assertEquals("", App.getAppRandomId());
        assertEquals("", AnalyticsUtil.getInstance(ctx).getString("nickname"));
    }

    @Test
    public void loggedOutTabOffersLogin() throws Exception {
        // All blanks: no session and no user, as after a logout.
        App.saveUser("", "", "", "", "", "", "");
        MainTabAct main = main();
        assertEquals("登录 / 注册", userText(main));
        main.findViewById(R.id.iv_avatar).performClick();
        assertEquals(LoginAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void personalDataSavedThroughServerAndShownBack() throws Exception {
        MainTabAct main = main();
        // Entry 0 is the personal data screen.
        ActivityController<PersonalDataAct> c = open(main, 0, PersonalDataAct.class);
        PersonalDataAct act = c.get();
        ((EditText) act.findViewById(R.id.et_nickname)).setText("小红");
        ((EditText) act.findViewById(R.id.et_age)).setText("23");
        act.findViewById(R.id.rb_woman).performClick();
        // The change-phone row only starts ChangPhoneAct; the test does not build it and stays on
        // this screen.
        act.findViewById(R.id.ll_changePhone).performClick();
        assertEquals(ChangPhoneAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        act.findViewById(R.id.iv_back_left).performClick();
        // After back and the screen's teardown, the test waits for the tab to show the new
        // nickname before reading the server record.
        c.pause().stop().destroy();
        waitFor(() -> userText(main).startsWith("小红"));

        assertEquals("小红", user.nickname);
        assertEquals("23", user.age);
        // Checking rb_woman is sent as 女.
        assertEquals("女", user.gender);
        assertEquals("小红\n13800000001", userText(main));
        // Reopening reads the saved values back into the fields and the radio button.
        PersonalDataAct again = open(main, 0, PersonalDataAct.class).get();
        assertEquals("小红", ((EditText) again.findViewById(R.id.et_nickname)).getText().toString());
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.rb_woman)).isChecked());
    }

    @Test
    public void profileRefusedByServerKeepsStoredData() throws Exception {
        // A stored age of 30 that a refused save must leave as it is.
        AnalyticsUtil.getInstance(ctx).putString("age", "30");
        ActivityController<PersonalDataAct> c = open(main(), 0, PersonalDataAct.class);
        ((EditText) c.get().findViewById(R.id.et_age)).setText("200");
        ((EditText) c.get().findViewById(R.id.et_nickname)).setText("小刚");
        // The save runs on AsyncTask's shared pool; counting completed tasks before pause and
        // stop, then waiting for one more, marks the point at which the refusal has happened.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        // Stopping without destroy is enough to start the save.
        c.pause().stop();
        waitFor(() -> pool.getCompletedTaskCount() > done);
        // An age of 200 is refused with this toast, and the nickname typed with it is dropped too:
        // neither the server nor local storage gets 小刚.
        assertEquals("请输入正确的年龄", ShadowToast.getTextOfLatestToast());
        assertEquals("", user.nickname);
        assertEquals("30", AnalyticsUtil.getInstance(ctx).getString("age"));
        assertEquals("", AnalyticsUtil.getInstance(ctx).getString("nickname"));
    }

    @Test
    public void avatarFromAlbumCompressedUploadedShownRoundAndLarge() throws Exception {
        // Granted up front, so tapping the head opens the popup straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // 500 by 500, so the original is large enough for the compression check below.
        File big = photo("big.png", 500);
        MainTabAct main = main();
        ActivityController<PersonalDataAct> c = open(main, 0, PersonalDataAct.class);
        PersonalDataAct act = c.get();
        act.findViewById(R.id.iv_head).performClick();
        ShadowActivity.IntentForResult pick = popupItem(act, R.id.item_popupwindows_Photo);
        // No screen of the app answers the pick; the system's picker would, and the test plays its part.
        assertNull(ctx.getPackageManager().resolveActivity(pick.intent, 0));
        // The chosen photo comes back as a file Uri in the result's data.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));

        ImageView head = act.findViewById(R.id.iv_head);
        waitFor(() -> shown(head) != null);
        // images holds the raw bytes of each upload; only one image was sent, so the first value
        // is it.
        byte[] sent = server.user.images.values().iterator().next();
        // A JPEG always begins with byte 0xff and a PNG never does; the upload must also be
        // smaller than the PNG picked.
        assertTrue("compressed to JPEG", (sent[0] & 0xff) == 0xff && sent.length < big.length());
        // The avatar URL points at the server's image endpoint with the id this upload created,
        // 2_501_0.
        assertEquals(user.userpic, "http://127.0.0.1:" + server.port() + "/app/File/img?id=2_501_0");
        Bitmap round = shown(head);
        // A transparent corner and an opaque centre show the head image is cropped round, since
        // the photo itself is fully opaque.
        assertEquals(0, round.getPixel(0, 0) >>> 24);
        assertEquals(0xff, round.getPixel(round.getWidth() / 2, round.getHeight() / 2) >>> 24);

        c.pause().stop().destroy();
        // After the screen closes, the app's stored avatar URL catches up with the server's.
        waitFor(() -> user.userpic.equals(App.getAvatarUrl()));
        ImageView tabAvatar = main.findViewById(R.id.iv_avatar);
        waitFor(() -> shown(tabAvatar) != null);
        // The tab's avatar is round as well.
        assertEquals(0, shown(tabAvatar).getPixel(0, 0) >>> 24);
        tabAvatar.performClick();
        Intent large = shadowOf(main).getNextStartedActivity();
        // Tapping it opens the enlarged view, passing the same URL as the headUrl extra.
        assertEquals(user.userpic, large.getStringExtra("headUrl"));
        HeadImgMagnifyAct magnify = Robolectric.buildActivity(HeadImgMagnifyAct.class, large).setup().get();
        ImageView full = magnify.findViewById(R.id.iv_head);
        waitFor(() -> shown(full) != null);
        // The enlarged picture keeps its corner opaque, so it is shown without the round crop.
        assertEquals(0xff, shown(full).getPixel(0, 0) >>> 24);
    }

    @Test
    public void cameraShotWithoutDataUsesItsOutputUri() throws Exception {
        // No permissions are granted here, so tapping the head asks for them first.
        PersonalDataAct act = open(main(), 0, PersonalDataAct.class).get();
        act.findViewById(R.id.iv_head).performClick();
        // Android grants just the storage permissions asked for; with them the picker opens.
        String[] asked = shadowOf(act).getLastRequestedPermission().requestedPermissions;
        // Granting exactly the requested ones and answering with code 10001 and zeros
        // (PERMISSION_GRANTED is 0) mirrors a user allowing them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        act.onRequestPermissionsResult(10001, asked, new int[asked.length]);
        ShadowActivity.IntentForResult shot = popupItem(act, R.id.item_popupwindows_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The output Uri comes from Media.insert, so its last segment is the new 1-based id; with
        // no earlier inserts it is 1, naming photos.get(0), shot0.jpg.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes the shot where MediaStore keeps the new row.
        Files.write(Media.photos.get(Integer.parseInt(out.getLastPathSegment()) - 1).toPath(),
                Files.readAllBytes(photo("shot.png", 300).toPath()));
        // A null result, which camera apps may return when EXTRA_OUTPUT is set, forces the app to
        // read the shot from the output Uri.
        shadowOf(act).receiveResult(shot.intent, Activity.RESULT_OK, null);
        waitFor(() -> !user.userpic.isEmpty());
        // The camera upload is stored under the same id as an album upload, 2_501_0.
        assertTrue(server.user.images.containsKey("2_501_0"));
    }

    @Test
    public void feedbackWithPictureKeptByServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Entry 2 is feedback.
        SuggestAct act = open(main(), 2, SuggestAct.class).get();
        EditText content = act.findViewById(R.id.et_content);
        content.setText("做题页偶尔卡顿");
        // The counter shows characters left: 7 typed, 393 remaining, a count down from 400.
        assertEquals("393", ((TextView) act.findViewById(R.id.tv_number)).getText().toString());
        // A picture gone before it is compressed is reported and leaves the screen free.
        act.findViewById(R.id.iv_add_img).performClick();
        ShadowActivity.IntentForResult gone = popupItem(act, R.id.item_popupwindows_Photo);
        // gone.png is never written, so compressing it fails.
        shadowOf(act).receiveResult(gone.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(ctx.getCacheDir(), "gone.png"))));
        waitFor(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("上传图片失败", ShadowToast.getTextOfLatestToast());
        // The latest dialog is no longer showing, so nothing blocks the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Advances the main looper's clock by a second so work scheduled with a delay runs before
        // the second attempt.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        act.findViewById(R.id.iv_add_img).performClick();
        ShadowActivity.IntentForResult pick = popupItem(act, R.id.item_popupwindows_Photo);
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("bug.png", 400))));
        // A feedback picture gets id 3_501_0, unlike the avatar's 2_501_0; waiting for it makes
        // sure the submit carries its URL.
        waitFor(() -> server.user.images.containsKey("3_501_0"));
        ((EditText) act.findViewById(R.id.et_phone)).setText("13900000002");
        act.findViewById(R.id.tv_submit).performClick();
        // A successful submit finishes the screen.
        waitFor(act::isFinishing);

        assertTrue(act.isFinishing());
        assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        // The one suggestion holds the text, the picture's URL and the phone typed.
        assertEquals(1, server.user.suggestions.size());
        assertEquals("做题页偶尔卡顿", server.user.suggestions.get(0).get("opinion"));
        assertTrue(server.user.suggestions.get(0).get("img_url").endsWith("id=3_501_0"));
        assertEquals("13900000002", server.user.suggestions.get(0).get("mobile"));
    }

    @Test
    public void feedbackTextIsChecked() throws Exception {
        SuggestAct act = open(main(), 2, SuggestAct.class).get();
        // Nothing typed: refused with a toast.
        act.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入相关文字描述！", ShadowToast.getTextOfLatestToast());
        // Reset, so the next toast check sees only a toast from the blank try.
        ShadowToast.reset();
        // Blanks are refused by the screen itself; nothing reaches the server.
        SuggestAct blank = open(main(), 2, SuggestAct.class).get();
        ((EditText) blank.findViewById(R.id.et_content)).setText("   ");
        blank.findViewById(R.id.tv_submit).performClick();
        // Polled in case the check answers later than the click.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请输入相关文字描述！", ShadowToast.getTextOfLatestToast());
        assertFalse(blank.isFinishing());
        // The screen stays open and the server holds no suggestion.
        assertTrue(server.user.suggestions.isEmpty());
    }

    @Test
    public void versionCheckOffersUpdateThatDownloadsTheFile() throws Exception {
        // Entry 5 is the version screen.
        CurrentVersionAct act = open(main(), 5, CurrentVersionAct.class).get();
        assertEquals("当前版本: 1.0", ((TextView) act.findViewById(R.id.tv_current_version)).getText().toString());
        // Reset so the latest dialog can only be one the check opens.
        ShadowDialog.reset();
        act.findViewById(R.id.tv_check).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is the update notes sent by the server.
        assertEquals("1. 新增每日一练\n2. 修复已知问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // DownloadManager is a shared instance; getApkFile then names the file the download should
        // produce, and deleting it first means only a new download passes the wait.
        File apk = DownloadManager.getInstance(ctx).setApkName("burn_1.1.apk").getApkFile();
        apk.delete();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The update button starts the download.
        waitFor(() -> apk.length() > 0);
        byte[] got = Files.readAllBytes(apk.toPath());
        // An APK is a zip archive, which begins with the bytes P K.
        assertEquals('P', got[0]);
        assertEquals('K', got[1]);

        // With the server's apk_version set to 1, the next check finds no newer version.
        server.seed.getAsJsonObject("start").getAsJsonObject("version").addProperty("apk_version", 1);
        ShadowToast.reset();
        CurrentVersionAct again = open(main(), 5, CurrentVersionAct.class).get();
        again.findViewById(R.id.tv_check).performClick();
        // Reported by a toast rather than a dialog.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpSwitchesPagesAndAboutCloses() throws Exception {
        MainTabAct main = main();
        // Entry 3 is help.
        HelpAct help = open(main, 3, HelpAct.class).get();
        android.support.v4.app.FragmentManager fm = help.getSupportFragmentManager();
        // Two page fragments, the first shown and the second hidden.
        assertEquals(2, fm.getFragments().size());
        assertFalse(fm.getFragments().get(0).isHidden());
        assertTrue(fm.getFragments().get(1).isHidden());
        help.findViewById(R.id.tv_question_info).performClick();
        // The swap is a fragment transaction run on the main looper, so it applies only after
        // idling.
        idle();
        assertTrue(fm.getFragments().get(0).isHidden());
        assertFalse(fm.getFragments().get(1).isHidden());
        help.findViewById(R.id.iv_back_left).performClick();
        assertTrue(help.isFinishing());

        // Entry 4, about, closes the same way.
        AboutUsAct about = open(main, 4, AboutUsAct.class).get();
        about.findViewById(R.id.iv_back_left).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void refusedStorageLeadsToAppSettings() throws Exception {
        SuggestAct act = open(main(), 2, SuggestAct.class).get();
        // No permissions are granted in this test, so the tap requests them.
        act.findViewById(R.id.iv_add_img).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertEquals(10001, asked.requestCode);
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        act.onRequestPermissionsResult(10001, asked.requestedPermissions, refused);

        // A full refusal starts SettingsDialogHolder for a result instead of the popup.
        Intent holder = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(SettingsDialogHolder.class.getName(), holder.getComponent().getClassName());
        SettingsDialogHolder settings = Robolectric.buildActivity(SettingsDialogHolder.class, holder).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Its positive button opens the system's details page for this app, for a result.
        Intent details = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + ctx.getPackageName(), details.getData().toString());

        // Granted in the settings (just what was asked for): the next answer re-runs the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // An all-zero result array reads as every permission granted.
        act.onRequestPermissionsResult(10001, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
