package pl.bralavia.funnyweather;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * What a phone's native backup code does for the framework's file helpers (SharedPreferencesBackupHelper,
 * FileBackupHelper), which Robolectric leaves empty: a backup writes each file that exists as one entity under its
 * key, a restore writes the entity's data back to the file.
 */
@Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
public class BackupFilesHost {
    @Implementation
    protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState, String[] files, String[] keys) throws IOException {
        for (int i = 0; i < files.length; i++) {
            File file = new File(files[i]);
            if (!file.exists()) continue;
            byte[] bytes = Files.readAllBytes(file.toPath());
            data.writeEntityHeader(keys[i], bytes.length);
            data.writeEntityData(bytes, bytes.length);
        }
    }

    @Implementation
    protected void writeFile(File file, BackupDataInputStream in) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[in.size()];
            out.write(bytes, 0, in.read(bytes));
        }
    }

    @Implementation
    protected void writeNewStateDescription(ParcelFileDescriptor newState) {
    }
}
