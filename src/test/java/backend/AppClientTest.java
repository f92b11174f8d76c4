package backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.model.net.User;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httputils.FileDownloader;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's own request helpers against the backend stand-in, as AnguiApp points them at it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppClientTest {

    public static class TestUi extends BaseUi {
        final HashMap<Integer, HttpResponse> responses = new HashMap<>();

        @Override
        public void onTaskComplete(int task, HttpResponse response) {
            responses.put(task, response);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;
    private TestUi ui;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(folder.newFolder());
        AnguiApp.setServer(server.baseUrl(), server.wsUrl());
        ui = Robolectric.buildActivity(TestUi.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void userRegistersLogsInAndAWrongPasswordIsRefused() {
        File captcha = new File(ui.getCacheDir(), "vcode.png");
        ui.startTaskWithTwoParams(1, "user/getVerifyCode", captcha.getPath());
        await(1);
        assertTrue(captcha.length() > 0);

        HashMap<String, String> params = new HashMap<>();
        params.put("name", "lihua");
        params.put("pwd", "secret1");
        params.put("email", "lihua@angui.example");
        params.put("identity", "device-1");
        params.put("vcode", server.lastCaptcha());
        ui.startTaskWithParams(2, "user/regist4Android", params);
        assertEquals("0", await(2).getCode());

        params.remove("name");
        params.remove("vcode");
        ui.startTaskWithParams(3, "user/loginByEmail4Android", params);
        HttpResponse login = await(3);
        assertEquals("0", login.getCode());
        assertEquals("lihua", login.getObject(User.class).getName());

        params.put("pwd", "wrong");
        ui.startTaskWithParams(4, "user/loginByEmail4Android", params);
        assertNotEquals("0", await(4).getCode());
    }

    @Test
    public void bankFileIsDownloadedWithProgressIntoFacesDir() throws Exception {
        byte[] bank = getClass().getResourceAsStream("/backend/files/angui_biandian.db").readAllBytes();
        List<Integer> progress = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> progress.add(msg.arg1));

        assertTrue(FileDownloader.downloadFileWithProgress(ui, "angui_biandian.db", handler));
        shadowOf(Looper.getMainLooper()).idle();

        File saved = new File(StoragePaths.facesDir, HttpUtil.md5("angui_biandian.db"));
        assertArrayEquals(bank, Files.readAllBytes(saved.toPath()));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    private HttpResponse await(int task) {
        long end = System.currentTimeMillis() + 10000;
        while (!ui.responses.containsKey(task) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return ui.responses.get(task);
    }
}
