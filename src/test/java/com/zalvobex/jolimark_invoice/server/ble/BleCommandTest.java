package com.zalvobex.jolimark_invoice.server.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleCommandTest {

    @Test
    public void networkSettingsFrameIsReadBackByTheStatusParser() {
        BleCommand save = CommandFactory.networkSettingsSave(1, "192.168.1.20", "255.255.255.0", "192.168.1.1", "");
        byte[] frame = save.toNetworkBytes();

        assertEquals(0x37, save.cmd);
        assertEquals(20, frame.length);
        BleCommand back = BleCommand.parseNetwork(frame);
        assertEquals(1, back.mode);
        assertEquals("192.168.1.20", back.ip);
        assertEquals("255.255.255.0", back.mask);
        assertEquals("192.168.1.1", back.wg);
        assertEquals("0.0.0.0", back.dns);
    }

    @Test
    public void shortRepliesLeaveTheMissingFieldsUnset() {
        BleCommand status = BleCommand.parseStatus(new byte[]{0x32, 0, 0, 0, (byte) 200});
        assertEquals(0x32, status.type);
        assertEquals(200, status.value1);
        assertEquals(0, status.value2);

        BleCommand net = BleCommand.parseNetwork(new byte[]{0, 0, 0, 0, 10, 0, 0, 7, (byte) 255, (byte) 255, 0, 0});
        assertEquals("10.0.0.7", net.ip);
        assertEquals("255.255.0.0", net.mask);
        assertNull(net.wg);
    }

    @Test
    public void commandFrameKeepsTheLowByteOfEachParameter() {
        assertArrayEquals(new byte[]{4, 0, 0, 0, 1, 44, 0}, CommandFactory.models(4, 1, 300).toBytes());
        assertArrayEquals(new byte[]{0x32, 0, 0, 0, 0}, CommandFactory.statusQuery().toBytes());
    }
}
