/*
 * Drives PlayerActivity's download through a real HTTPS round trip to an in-process server, with
 * the platform's default socket factory swapped for one that trusts that server's certificate. The
 * download task's background work waits on a paused executor, so each test clicks, then calls
 * finishDownload to run the queued steps in order before it checks the stored file, dialogs,
 * visibility and toasts. Setup and teardown share the server and the saved factory, and teardown
 * must restore the factory so later tests keep the default trust.
 */
package com.pelvero.saravade.relax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import mockwebserver3.SocketEffect;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/** Downloads from a local HTTPS server that the test hosts file names downloads.example. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * 5000 random bytes that the server returns; tests compare the stored file against them byte
     * for byte.
     */
    private final byte[] served = new byte[5000];
    private final MockWebServer server = new MockWebServer();
    /**
     * Captured before startServer replaces it, so stopServer can put it back.
     */
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    /**
     * Holds AsyncTask background work until runAll, so a test can check the state while the
     * download is still pending.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private PlayerActivity player;
    private File stored;

    @Before
    public void startServer() throws Exception {
        // Seed 1 makes the content the same on every run.
        new Random(1).nextBytes(served);
        // The certificate names downloads.example, so TLS hostname checks pass when the client
        // connects under that name.
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("downloads.example").build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory());
        // The default session's path gets the whole file. The second session's path streams
        // 1024-byte chunks and then shuts the connection during the body, so the client sees a
        // dropped download. Any other path gets 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getUrl().encodedPath();
                return path.equals("/deep_relax_english.mp3") ? new MockResponse.Builder().body(new Buffer().write(served)).build()
                        : path.equals("/medi_2_english.mp3") ? new MockResponse.Builder().chunkedBody(new Buffer().write(served), 1024)
                                .onResponseBody(SocketEffect.ShutdownConnection.INSTANCE).build()
                        : new MockResponse.Builder().code(404).build();
            }
        });
        // Listening on loopback at the default HTTPS port means a URL without an explicit port
        // reaches this server once its host name resolves to 127.0.0.1.
        server.start(InetAddress.getByName("127.0.0.1"), 443);
        // HttpsURLConnection instances opened after this trust only the test certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(
                new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
        // Must run before the activity is built so that its download task is queued on the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);

        player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // Internal-storage path where the default session's file is expected.
        stored = new File(player.getFilesDir(), "deep_relax_english.mp3");
    }

    @After
    public void stopServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.close();
    }

    /**
     * The first idle runs main-thread work queued by the click, runAll executes the background
     * step, and the second idle delivers the result back to the main thread; without either idle
     * the UI would not change.
     */
    private void finishDownload() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadStoresTheServedFileThenShowsTheControls() throws Exception {
        player.findViewById(R.id.downloadbutton).performClick();
        // A progress dialog is showing while the download is still queued.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        finishDownload();

        assertArrayEquals(served, Files.readAllBytes(stored.toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, player.findViewById(R.id.controlpanel).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.downloadbutton).getVisibility());

        // Overwrites the file with 200 zero bytes; a fresh activity still treats it as stored and
        // offers download-again, whose confirmation replaces the file with the served content.
        Files.write(stored.toPath(), new byte[200]);
        player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        player.findViewById(R.id.downagainbut).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finishDownload();
        assertArrayEquals(served, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void droppedDownloadKeepsTheDownloadButton() throws Exception {
        // Extra value 2 selects the session whose path the server cuts off mid-body.
        player = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("value", 2)).setup().get();
        player.findViewById(R.id.downloadbutton).performClick();
        finishDownload();

        // No partly received file is left behind.
        assertFalse(new File(player.getFilesDir(), "medi_2_english.mp3").exists());
        assertEquals(View.VISIBLE, player.findViewById(R.id.downloadbutton).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.controlpanel).getVisibility());
        assertEquals("The meditation could not be downloaded. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineDownloadOnlyToasts() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network InternetAvail.isOnline returns false, so the click only shows a
        // toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        player.findViewById(R.id.downloadbutton).performClick();
        finishDownload();

        assertEquals("You need to be connected to the internet in order to download a meditation.",
                ShadowToast.getTextOfLatestToast());
        // Shows that no connection was attempted.
        assertEquals(0, server.getRequestCount());
        assertFalse(stored.exists());
    }

    @Test
    public void storagePermissionResult() throws Exception {
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // Request code 1 with a denial shows a toast, and nothing is downloaded even after the
        // queued work runs.
        player.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission to store meditation file"));
        finishDownload();
        assertFalse(stored.exists());

        // A grant creates the external folder with a .nomedia marker and an empty placeholder file
        // before the download runs.
        player.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        File folder = new File(player.getExternalFilesDir(null), "Deep Relax/Deep Relax");
        assertTrue(new File(folder, ".nomedia").exists());
        assertEquals(0, new File(folder, "deep_relax_english.mp3").length());
        assertTrue(new File(folder, "deep_relax_english.mp3").exists());
        finishDownload();
        assertArrayEquals(served, Files.readAllBytes(stored.toPath()));
    }
}
