package me.lanvitia.lib.network;

import static org.junit.Assert.assertEquals;

import com.cyvonex.song.bean.SongResponse;
import com.cyvonex.song.testing.SongTestRunner;
import com.cyvonex.song.testing.StubHost;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.Request;
import okhttp3.Response;

@RunWith(SongTestRunner.class)
public class NetClientTest {

    @Test
    public void switchedHostAndCommonParamsReachTheServer() throws Exception {
        NetClient.init(RuntimeEnvironment.getApplication(),
                "http://song.invalid:" + StubHost.server().getPort() + "/", "Song", null);
        NetClient.addSwitchHostRule("song.invalid", "127.0.0.1");
        NetClient.setCommonParams(Collections.singletonMap("limit", "2"));

        Request request = new Request.Builder().url(NetClient.getBaseUrl().resolve("/api/app/song/v1/song")).build();
        Response response = NetClient.Http.callFactory().newCall(request).execute();

        SongResponse songs = new Gson().fromJson(response.body().string(), SongResponse.class);
        assertEquals("14", songs.getTotal());
        assertEquals(2, songs.getSongs().size());
    }
}
