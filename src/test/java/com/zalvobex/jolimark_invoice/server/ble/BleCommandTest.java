/*
 * Checks how printer command frames are encoded and parsed, and how ServerManager sends them.
 * Three tests work on bytes alone: a wired settings frame must parse back field by field, short
 * replies must leave their trailing fields at defaults, and command frames keep only the low byte
 * of each parameter. The other two connect through BlePrinterRule. One checks that credentials
 * longer than 20 bytes reach the printer whole. The other checks that a send on a dropped link
 * returns false and that the following send succeeds once the link is ready again.
 */
package com.zalvobex.jolimark_invoice.server.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleCommandTest {
    @Rule
    public BlePrinterRule ble = new BlePrinterRule();

    @Test
    public void networkSettingsFrameIsReadBackByTheStatusParser() {
        BleCommand save = CommandFactory.wiredNetworkSettings(1, "192.168.1.20", "255.255.255.0", "192.168.1.1", "");
        byte[] frame = save.toNetworkBytes();

        assertEquals(0x37, save.cmd);
        // 20 bytes = four leading bytes plus four 4-byte addresses.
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
        // Byte 4 is (byte) 200, which is −56 as a signed byte, so reading back 200 shows the
        // parser treats it as unsigned. No byte is left for value2, so it stays 0.
        BleCommand status = BleCommand.parseStatus(new byte[]{0x32, 0, 0, 0, (byte) 200});
        assertEquals(0x32, status.type);
        assertEquals(200, status.value1);
        assertEquals(0, status.value2);

        // These 12 bytes cover only the IP (bytes 4–7) and mask (bytes 8–11), so the gateway
        // string is never set and stays null.
        BleCommand net = BleCommand.parseNetwork(new byte[]{0, 0, 0, 0, 10, 0, 0, 7, (byte) 255, (byte) 255, 0, 0});
        assertEquals("10.0.0.7", net.ip);
        assertEquals("255.255.0.0", net.mask);
        assertNull(net.wg);
    }

    @Test
    public void commandFrameKeepsTheLowByteOfEachParameter() {
        // 300 is 0x12C, so only its low byte 0x2C = 44 is kept, while 1 fits unchanged.
        assertArrayEquals(new byte[]{4, 0, 0, 0, 1, 44, 0}, CommandFactory.command(4, 1, 300).toBytes());
        assertArrayEquals(new byte[]{0x32, 0, 0, 0, 0}, CommandFactory.statusQuery().toBytes());
    }

    @Test
    public void longCredentialsGoOutInTwentyByteChunksAndArriveWhole() {
        ble.connect();
        // The SSID has 27 characters and the password 24, so each is longer than one 20-byte
        // chunk.
        String ssid = "The-office-network-upstairs", pwd = "a password of 24 chars!!";
        assertTrue(new ServerManager(ble.app).send(CommandFactory.wifiCredentials(ssid, pwd)));
        // The test waits for a single frame, so the chunks must be counted as one command on the
        // receiving side.
        ble.awaitFrames(1);
        assertEquals(ssid, ble.gatt.ssid);
        assertEquals(pwd, ble.gatt.password);
    }

    @Test
    public void aSendWhileTheLinkIsDownFailsAndReconnectsForTheNextOne() {
        ble.connect();
        shadowOf(ble.device).simulateGattConnectionChange(0, BluetoothProfile.STATE_DISCONNECTED);
        ServerManager link = new ServerManager(ble.app);
        // The link was just dropped, so this send is expected to be refused at once.
        assertFalse(link.send(CommandFactory.command(4)));
        BlePrinterRule.await(link::isReady);
        assertTrue(link.send(CommandFactory.command(5)));
        ble.awaitFrames(1);
        // The first frame recorded is command 5, so the refused command 4 was not queued and sent
        // later.
        assertEquals(5, ble.gatt.frames.get(0)[0]);
    }
}
