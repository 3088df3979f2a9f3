/*
 * Checks which hooks AbstractResponseProcessor calls, and in what order, for each outcome of a
 * Retrofit RxJava call. Recorder logs every hook, and the expected lists show two pairs: for HTTP
 * and business errors onError runs before handleError, and for IO failures onException runs before
 * handleException. Song 999 on the StubServer gives a 404 with the message "Song not found". The
 * same BusinessException emitted on its own is then reported with code 200.
 */
package me.lanvitia.lib.network;

import static org.junit.Assert.assertEquals;

import com.cyvonex.song.bean.SongsBean;
import com.cyvonex.song.renet.service.SongService;
import com.cyvonex.song.testing.SongTestRunner;
import com.cyvonex.song.testing.StubHost;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;

@RunWith(SongTestRunner.class)
public class AbstractResponseProcessorTest {

    /**
     * The on* hooks return true, yet the expected lists show the matching handle* hook still runs
     * after each one.
     */
    static class Recorder extends AbstractResponseProcessor<SongsBean> {
        final List<String> calls = new ArrayList<>();
        /**
         * Holds the last exception onError received, so the test can emit it again without HTTP.
         */
        BusinessException business;

        @Override
        public void onSuccess(SongsBean song) {
            calls.add("success");
        }

        @Override
        public boolean onException(IOException e) {
            calls.add("exception");
            return true;
        }

        @Override
        public boolean onError(int code, BusinessException e) {
            business = e;
            calls.add("error " + code + " " + e.getMessage());
            return true;
        }

        @Override
        protected void handleException(IOException e) {
            calls.add("handleException");
        }

        @Override
        protected void handleError(int code, BusinessException e) {
            calls.add("handleError " + code + " " + e.getMessage());
        }

        @Override
        protected void handleUnknownThrowable(Throwable e) {
            calls.add("unknown " + e);
        }
    }

    /**
     * Built directly rather than through NetClient, so the base URL alone decides where calls go.
     */
    private static SongService songs(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(SongService.class);
    }

    @Test
    public void ioHttpAndBusinessErrorsReachTheirHooks() throws Exception {
        // without a scheduler the calls run on subscribe
        SongService songs = songs(StubHost.server().getBaseUrl());
        Recorder found = new Recorder();
        songs.getSongDetail("1").subscribe(found);
        assertEquals(Arrays.asList("success"), found.calls);

        Recorder http = new Recorder();
        songs.getSongDetail("999").subscribe(http);
        assertEquals(Arrays.asList("error 404 Song not found", "handleError 404 Song not found"), http.calls);

        Recorder business = new Recorder();
        Observable.<SongsBean>error(http.business).subscribe(business);
        assertEquals(Arrays.asList("error 200 Song not found", "handleError 200 Song not found"), business.calls);

        // Binding port 0 and then closing frees a port that nothing listens on. A call to it
        // should then fail with an IOException.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        socket.close();
        Recorder io = new Recorder();
        songs("http://127.0.0.1:" + socket.getLocalPort()).getSongDetail("1").subscribe(io);
        assertEquals(Arrays.asList("exception", "handleException"), io.calls);
    }
}
