package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the printer's Bluetooth LE side (a device that can't be had here), under
 * Robolectric's Bluetooth shadows. Plain: attached to the printer's Bluetooth device (StandInPrinter's
 * startBluetooth), it offers each GATT link the phone opens the printer's service (0x1888: 2a81
 * data, 2a82 response, 2a83 request) and stands between the link and the app's callback, taking
 * each write as the printer does and answering each read from its state at that moment.
 * - A frame [cmd,0,0,0,params..,0] on 2a83 runs the command: 3 primes the ink; 4, 5, 6 clean; 7 [1|2]
 *   takes the cartridge out / puts it in; 8 [1|2|3] starts / ends / drops a print-head change;
 *   9 [1|2] prints that mode's calibration pattern, 9 [3|4, v+100] sets mode 1's / 2's offset to v;
 *   0x33 joins the Wi-Fi named by the SSID on 2a81 with the password on 2a82; 0x35 / 0x37 set the
 *   Wi-Fi / wired addresses from the block [mode,0,0,0,ip,mask,gw,dns] on 2a81 (mode 1 automatic:
 *   the DHCP lease; 2 static).
 * - 2a83 reads as the status [0,0,0,0,network,work,config mode]; after 0x32, 2a81 reads as the SSID
 *   and 2a82 as the password; after 0x34 / 0x36, 2a81 reads as the Wi-Fi / wired block.
 * - AirKiss: credentials [SSID,0,password] arriving on UDP port 10000 are joined the same way, and
 *   the answer is one byte, 1 when it holds an address on that Wi-Fi, else 0.
 */
public class StandInBlePrinter {
    public static final int AIRKISS_PORT = 10000;

    /** The access point within the printer's reach. */
    public String apSsid = "Office", apPassword = "12345678";
    /** The Wi-Fi it was given. */
    public String ssid = "", password = "";
    /** Work status (0 idle, 7 busy, 14 not primed, 33 no cartridge) and config mode (1 wired, 2 Wi-Fi). */
    public int work = 14, mode = 1;
    /** What DHCP hands out, and the Wi-Fi and wired blocks as they go over the air. */
    public byte[] lease = block(1, 192, 168, 1, 50, 255, 255, 255, 0, 192, 168, 1, 1, 192, 168, 1, 1);
    public byte[] wifi = lease.clone(), wired = lease.clone();
    /** Calibration pattern last printed, and the offsets of modes 1 and 2. */
    public int pattern;
    public final int[] offsets = new int[3];
    /** Every command frame received, in order. */
    public final List<byte[]> frames = new ArrayList<>();

    public final BluetoothGattService service = new BluetoothGattService(
            UUID.fromString("00001888-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic data = add(0x2a81), response = add(0x2a82), request = add(0x2a83);
    private final ByteArrayOutputStream dataIn = new ByteArrayOutputStream(), responseIn = new ByteArrayOutputStream();
    private int last;
    private DatagramSocket airkiss;

    /** Answers every GATT link the phone opens to the device from now on. */
    public StandInBlePrinter attach(BluetoothDevice device) {
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                ShadowBluetoothGatt link = shadowOf(gatt);
                link.addDiscoverableService(service);
                link.setGattCallback(link(gatt, link.getGattCallback()));
            }
        });
        return this;
    }

    private BluetoothGattCharacteristic add(int uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", uuid)),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.setValue(new byte[0]);
        service.addCharacteristic(c);
        return c;
    }

    private static byte[] block(int... v) {
        byte[] b = new byte[20];
        b[0] = (byte) v[0];
        for (int i = 1; i < v.length; i++) {
            b[i + 3] = (byte) v[i];
        }
        return b;
    }

    /**
     * Takes a new link: the returned callback goes between the link and the app's callback. The
     * link comes up once connectGatt has returned, as a real stack reports it.
     */
    private BluetoothGattCallback link(final BluetoothGatt gatt, final BluetoothGattCallback app) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                gatt.connect();
            }
        });
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                take(c, c.getValue());
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                c.setValue(answer(c));
                app.onCharacteristicRead(g, c, status);
            }
        };
    }

    synchronized void take(BluetoothGattCharacteristic c, byte[] v) {
        if (c == data) {
            dataIn.write(v, 0, v.length);
        } else if (c == response) {
            responseIn.write(v, 0, v.length);
        } else if (c == request) {
            frames.add(v.clone());
            run(v[0] & 0xFF, Arrays.copyOfRange(v, 4, v.length), dataIn.toByteArray(), responseIn.toString());
            dataIn.reset();
            responseIn.reset();
        }
    }

    private void run(int cmd, byte[] p, byte[] in, String pwd) {
        last = cmd;
        int p0 = p.length > 0 ? p[0] & 0xFF : 0;
        if (cmd == 3) {
            work = 0;
        } else if (cmd == 7) {
            work = p0 == 1 ? 33 : 0;
        } else if (cmd == 8) {
            work = p0 == 1 ? 7 : 0;
        } else if (cmd == 9 && p0 <= 2) {
            pattern = p0;
        } else if (cmd == 9) {
            offsets[p0 - 2] = (p[1] & 0xFF) - 100;
        } else if (cmd == 0x33) {
            join(new String(in), pwd);
        } else if (cmd == 0x35 || cmd == 0x37) {
            byte[] b = in.length >= 20 && in[0] == 2 ? Arrays.copyOf(in, 20) : lease.clone();
            if (cmd == 0x35) {
                wifi = b;
            } else {
                wired = b;
            }
        }
    }

    private void join(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        mode = 2;
    }

    synchronized byte[] answer(BluetoothGattCharacteristic c) {
        if (c == request) {
            return new byte[]{0, 0, 0, 0, (byte) network(), (byte) work, (byte) mode};
        }
        if (c == response) {
            return password.getBytes();
        }
        return last == 0x32 ? ssid.getBytes() : last == 0x36 ? wired : wifi;
    }

    /** 1 not set up, 2 set up but not connected, 4 holding an address. */
    public synchronized int network() {
        if (mode == 2 && ssid.isEmpty()) {
            return 1;
        }
        if (mode == 2 && !(ssid.equals(apSsid) && password.equals(apPassword))) {
            return 2;
        }
        byte[] b = mode == 2 ? wifi : wired;
        for (int i = 4; i < 8; i++) {
            // The gateway must lie in the address's subnet.
            if ((b[i] & b[i + 4]) != (b[i + 8] & b[i + 4])) {
                return 2;
            }
        }
        return 4;
    }

    /** Listens for AirKiss credentials on loopback. */
    public StandInBlePrinter listenAirKiss() throws Exception {
        airkiss = new DatagramSocket(AIRKISS_PORT, InetAddress.getLoopbackAddress());
        final DatagramSocket s = airkiss;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[256];
                try {
                    while (true) {
                        DatagramPacket in = new DatagramPacket(buf, buf.length);
                        s.receive(in);
                        String[] cred = new String(buf, 0, in.getLength()).split("\0", -1);
                        int ok;
                        synchronized (StandInBlePrinter.this) {
                            join(cred[0], cred.length > 1 ? cred[1] : "");
                            ok = network() == 4 ? 1 : 0;
                        }
                        s.send(new DatagramPacket(new byte[]{(byte) ok}, 1, in.getSocketAddress()));
                    }
                } catch (Exception closed) {
                    // the socket was closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() {
        if (airkiss != null) {
            airkiss.close();
        }
    }
}
