/*
 * Checks how ErrorAction1 routes failed requests to its two hooks against the stub server. Each
 * request gets a fresh recorder that appends what it sees to the shared list seen. Each step waits
 * until seen has grown by one, so entries land in request order. A 401 on /me reaches neither
 * hook, only the account listener's onPreLogout. A 404 reaches onErrorResponse with the body's
 * message and shows a toast. A refused connection reaches onException and toasts the default
 * message.
 */
package com.cyvonex.song.renet.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.cyvonex.app.account.AccountStateChangeListener;
import com.cyvonex.song.R;
import com.cyvonex.song.account.AccountManager;
import com.cyvonex.song.bean.ErrorMessage;
import com.cyvonex.song.renet.ReHttpUtils;
import com.cyvonex.song.renet.service.ProfileService;
import com.cyvonex.song.renet.service.SongService;
import com.cyvonex.song.testing.Device;
import com.cyvonex.song.testing.SongTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.lanvitia.lib.network.NetClient;
import okhttp3.OkHttpClient;
import rx.functions.Action1;

@RunWith(SongTestRunner.class)
public class ErrorAction1Test {

    private final List<String> seen = new ArrayList<>();

    /**
     * Records "status message" or the exception's simple name and returns false from both hooks;
     * the toasts asserted below appear with these hooks returning false.
     */
    private ErrorAction1<Throwable> recorder() {
        return new ErrorAction1<Throwable>(true) {
            @Override
            public boolean onErrorResponse(int statusCode, ErrorMessage error) {
                seen.add(statusCode + " " + error.getError().getMessage());
                return false;
            }

            @Override
            public boolean onException(Throwable e) {
                seen.add(e.getClass().getSimpleName());
                return false;
            }
        };
    }

    /**
     * Text of the most recent toast, read from the TextView that is the toast's view.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void unauthorizedPreLogsOutOtherFailuresGetDefaultHandling() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The listener adds "preLogout" to seen, which is how the 401 is observed: the final list
        // holds no "401" entry from onErrorResponse.
        AccountManager.getInstance(app).addAccountStateChangeListener(new AccountStateChangeListener() {
            public void onLogin() {
            }

            public void onPreLogout() {
                seen.add("preLogout");
            }

            public void onLogout(boolean isAuthLoginTokenExpire) {
            }
        });
        // Success values are dropped; every request in this test is expected to fail.
        Action1<Object> ignore = new Action1<Object>() {
            public void call(Object o) {
            }
        };

        ReHttpUtils.getRetrofit(false).create(ProfileService.class).getMe().subscribe(ignore, recorder());
        Device.until("401", () -> seen.size() == 1);

        ReHttpUtils.getRetrofit(false).create(SongService.class).getSongDetail("999").subscribe(ignore, recorder());
        Device.until("404", () -> seen.size() == 2);
        assertEquals("Song not found", toast());

        // Binding port 0 picks a free local port; closing the socket at once leaves nothing
        // listening there, so the request below is refused and fails with ConnectException instead
        // of an HTTP status.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        socket.close();
        NetClient.buildRetrofit("http://127.0.0.1:" + socket.getLocalPort(), new OkHttpClient())
                .create(SongService.class).getSongDetail("1").subscribe(ignore, recorder());
        Device.until("IO failure", () -> seen.size() == 3);
        assertEquals(app.getString(R.string.exception_msg_default), toast());
        // Exactly these three entries in this order, so the 401 called neither onErrorResponse nor
        // onException.
        assertEquals(Arrays.asList("preLogout", "404 Song not found", "ConnectException"), seen);
    }
}
