/*
 * Checks Jce encoding of the generated MTT structs by writing one instance to bytes and reading
 * them into another. Null optional strings and a missing optional tag leave the reader's defaults
 * in place. A missing required tag makes readFrom throw an IllegalStateException that names the
 * tag.
 */
package com.tencent.mtt.game.base.impl.wup;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import com.tencent.mtt.game.base.impl.wup.MTT.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class JceStructTest {
    /**
     * Reading into a separate instance shows only what survived the encoding, and the filled
     * instance is returned for asserts.
     */
    private static <T extends JceStruct> T roundTrip(JceStruct in, T out) {
        JceOutputStream os = new JceOutputStream();
        in.writeTo(os);
        out.readFrom(new JceInputStream(os.toByteArray()));
        return out;
    }

    @Test
    public void absentOptionalTagsKeepDefaultsAndAbsentRequiredTagThrows() {
        GPReqHead head = new GPReqHead(3, "guid", null, "", null, "qb");
        GPReqHead out = roundTrip(head, new GPReqHead());
        assertEquals(3, out.eGPBusinessType);
        assertEquals("guid", out.sGuid);
        // The null strings come back null and the empty string comes back empty, so null and ""
        // stay distinct across the round trip.
        assertNull(out.sQua);
        assertEquals("", out.sCltIp);
        assertNull(out.sStampt);
        assertEquals("qb", out.sQbid);

        H5OperateInfo info = new H5OperateInfo(1, 2, "t", "u", "i", 9L);
        // Tags 0 to 4 are written by hand and tag 5 is left out, so lEndStamp must keep the 9L set
        // by the constructor: readFrom does not reset an absent optional field.
        JceOutputStream os = new JceOutputStream();
        os.write(1, 0);
        os.write(2, 1);
        os.write("t", 2);
        os.write("u", 3);
        os.write("i", 4);
        info.readFrom(new JceInputStream(os.toByteArray()));
        assertEquals(9L, info.lEndStamp);

        // The null first field leaves tag 0 out of the bytes, and that tag is required on read.
        CircleConfigDetailReq req = new CircleConfigDetailReq(null, "s", "g", "c");
        try {
            roundTrip(req, new CircleConfigDetailReq());
            fail("a missing required tag must fail the read");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("tag 0"));
        }
    }
}
