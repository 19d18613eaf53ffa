/*
 * Robolectric tests for the app's remote configuration. The FirebaseRemoteConfig from
 * RemoteConfigProvider is shared and lives across tests, so setUp resets it before each one. The
 * first test makes the calls App makes and, with no server answering, reads the default
 * config_version "1". The second puts a fetched value of "2" into the config and calls
 * FetchCompleteListener by hand, once with a failed task and once with a successful one. Only the
 * successful task may make "2" readable.
 */
package kada.negativeimage.InvertImage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.android.gms.internal.firebase_remote_config.zzeo;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseInitProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.util.Collections;

import kada.negativeimage.InvertImage.ad.FetchCompleteListener;
import kada.negativeimage.InvertImage.ad.RemoteConfigManager;
import kada.negativeimage.InvertImage.ad.RemoteConfigProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * The Robolectric application, passed as the context to RemoteConfigManager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Android creates the manifest's providers before the Application; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // The config outlives a test, as it outlives an activity: start with nothing activated.
        RemoteConfigProvider.getConfig().f.zzb(null);
    }

    @Test
    public void answersTheDefaultsWhenNoServerAnswers() {
        // The calls App makes in the main process.
        RemoteConfigManager.getInstance(app);
        RemoteConfigManager.fetchConfig();
        RemoteConfigManager.getInstance(app).fetch();

        // No fetch ever completes here, so the answer is the default "1".
        assertEquals("1", RemoteConfigProvider.getConfig().getString("config_version"));
    }

    @Test
    public void onlyASuccessfulFetchActivatesTheFetchedValues() throws Exception {
        FirebaseRemoteConfig config = RemoteConfigProvider.getConfig();
        config.e.zzb(zzeo.zzcs().zzc(Collections.singletonMap("config_version", "2")).zzcu());
        FetchCompleteListener listener = new FetchCompleteListener(RemoteConfigManager.getInstance(app), config);

        // A task carrying an IOException counts as a failed fetch, so the config must stay as
        // setUp reset it.
        listener.onComplete(new Task<Void>(null, new IOException("offline")));
        assertEquals(null, config.f.zzcn());

        // A task with no exception counts as success, so the fetched "2" replaces the default "1".
        listener.onComplete(new Task<Void>(null, null));
        assertEquals("2", config.getString("config_version"));
    }
}
