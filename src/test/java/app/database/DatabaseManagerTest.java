package app.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taltetro.mystudiolib.httpbase.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void bankFileIsCopiedWhereTheHelpersOpenIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoragePaths.facesDir = new File(app.getFilesDir(), "faces").getPath();
        new File(StoragePaths.facesDir).mkdirs();
        byte[] bank = {7, 8, 9};
        Files.write(new File(StoragePaths.facesDir, "bank.db").toPath(), bank);

        DatabaseManager.init(app);
        assertFalse(DatabaseManager.getInstance().prepareDatabase("missing.db"));
        assertTrue(DatabaseManager.getInstance().prepareDatabase("bank.db"));

        assertArrayEquals(bank, Files.readAllBytes(app.getDatabasePath("bank.db").toPath()));
    }
}
