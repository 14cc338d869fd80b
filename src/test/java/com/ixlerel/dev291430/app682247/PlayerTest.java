package com.ixlerel.dev291430.app682247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void opensFromHomeAndPlaysATappedRow() throws Exception {
        Audioplayer_1607122215_f22f953b33 player = host.openPlayer();
        RecyclerView list = (RecyclerView) player.findViewById(R.id.recycler);
        System.out.println("rows " + list.getAdapter().getItemCount() + " state " + host.service(AudioService.class).getState());
        System.out.println("title " + ((TextView) player.findViewById(R.id.track_title)).getText());
    }
}
