package app.calverio;

import static org.junit.Assert.assertEquals;

import com.zaldevel.xmlparser.XmlGetRegAppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalAppTest {

    /** Stores the user (if id is given), then: ifMember ifRunApp ifRunAppCharge("0") ifRunAppCharge("1"). */
    static String answers(String id, String rank, String issue, String wealth) {
        GlobalApp g = GlobalApp.getGlobalApp();
        if (id != null) {
            XmlGetRegAppLogin u = new XmlGetRegAppLogin();
            u.SysID = id; u.UserRank = rank; u.TheIssue = issue; u.IfSendWealth = wealth;
            g.SaveUserMember(u);
        }
        return g.ifMember() + " " + g.ifRunApp() + " " + g.ifRunAppCharge("0") + " " + g.ifRunAppCharge("1");
    }

    @Test
    public void answersForEachStoredUserState() {
        assertEquals("NoLogin YesRun YesRun YesRun", answers(null, null, null, null));
        assertEquals("Error", GlobalApp.getGlobalApp().ifRunAppCharge(null));
        assertEquals("g-zaldevel-1.0", GlobalApp.getGlobalApp().getMarketver());
        assertEquals("NoLogin NoSendwealth NoSendwealth YesRun", answers("0", "1", "I", "0"));
        assertEquals("YesMember YesRun YesRun YesRun", answers("1001", "2", "I", "0"));
        assertEquals("NoMember NoSendwealth NoSendwealth YesRun", answers("1002", "1", "I", "0"));
        assertEquals("NoMember YesSendwealth YesSendwealth YesRun", answers("1003", "1", "I", "2"));
        assertEquals("NoMember Error Error YesRun", answers("1003", "1", "I", "x"));
        assertEquals("YesMember NoSendwealth NoSendwealth YesRun", answers("", "1", "T", "0"));
    }
}
