package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubserver.ServerKeys;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoUtilTest {
    @Test
    public void serverPrivateKeyDecryptsRsaEncryptForServer() {
        String cipherText = CryptoUtil.rsaEncrypt("pwd123456" + "8f3a2c", true);
        assertEquals("pwd123456" + "8f3a2c", ServerKeys.decrypt(cipherText));
    }
}
