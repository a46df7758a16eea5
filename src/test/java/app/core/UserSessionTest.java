package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.obverix.haoqidai.doman.LoginUserBean;
import org.apache.http.impl.client.BasicCookieStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSessionTest {
    @Test
    public void clearLogsOutAndDropsUserAndCookies() {
        UserSession session = UserSession.getInstance();
        LoginUserBean user = new LoginUserBean();
        user.setUserName("13800138000");
        session.saveUser(user);
        session.loggedIn = true;
        session.cookieStores.put("127.0.0.1:8080", new BasicCookieStore());
        session.clear();
        assertFalse(session.loggedIn);
        assertNull(session.loginUser);
        assertNull(session.mobile);
        assertTrue(session.cookieStores.isEmpty());
    }
}
