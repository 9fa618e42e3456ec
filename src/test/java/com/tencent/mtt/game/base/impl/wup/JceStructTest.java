package com.tencent.mtt.game.base.impl.wup;

import MTT.IDCenterIdStruct;
import MTT.IDCenterTokenStruct;
import MTT.QBIdRequest;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import com.tencent.mtt.game.base.impl.wup.MTT.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class JceStructTest {
    private static <T extends JceStruct> T roundTrip(JceStruct in, T out) {
        JceOutputStream os = new JceOutputStream();
        in.writeTo(os);
        out.readFrom(new JceInputStream(os.toByteArray()));
        return out;
    }

    @Test
    public void nestedStructsAndStringListsRoundTrip() {
        QBOpenWebH5AppDescRsp in = new QBOpenWebH5AppDescRsp();
        in.iResult = -7;
        in.sMessage = "描述";
        in.stH5AppDesc = new QBOpenWebH5AppDesc();
        in.stH5AppDesc.cEngineName = 3;
        in.stH5AppDesc.sEngineName = "egret";
        in.stH5AppDesc.cOrientation = -1;
        in.stTipsInfo = new QBOpenWebTipsInfo();
        in.stTipsInfo.vTipContent = new ArrayList<>(Arrays.asList("a", "", "c"));
        in.stTipsInfo.lLatestUpdateTime = Long.MIN_VALUE;
        in.vResRootUrl = new ArrayList<>(Arrays.asList("/r/"));
        QBOpenWebH5AppDescRsp out = roundTrip(in, new QBOpenWebH5AppDescRsp());
        assertEquals(-7, out.iResult);
        assertEquals("描述", out.sMessage);
        assertEquals(3, out.stH5AppDesc.cEngineName);
        assertEquals("egret", out.stH5AppDesc.sEngineName);
        assertEquals(-1, out.stH5AppDesc.cOrientation);
        assertNull(out.stMainResInfo);
        assertEquals(in.stTipsInfo.vTipContent, out.stTipsInfo.vTipContent);
        assertEquals(Long.MIN_VALUE, out.stTipsInfo.lLatestUpdateTime);
        assertEquals(in.vResRootUrl, out.vResRootUrl);
    }

    @Test
    public void structListRoundTrips() {
        PaymentQueryGradeRebateRsp in = new PaymentQueryGradeRebateRsp();
        in.sRuleTitle = "rules";
        in.vGradeRebateList = new ArrayList<>();
        for (long price : new long[]{6, 1L << 40}) {
            PaymentGradeRebateInfo info = new PaymentGradeRebateInfo();
            info.sGradeId = "g" + price;
            info.iPrice = price;
            in.vGradeRebateList.add(info);
        }
        PaymentQueryGradeRebateRsp out = roundTrip(in, new PaymentQueryGradeRebateRsp());
        assertEquals("rules", out.sRuleTitle);
        assertEquals(2, out.vGradeRebateList.size());
        assertEquals("g6", out.vGradeRebateList.get(0).sGradeId);
        assertEquals(1L << 40, out.vGradeRebateList.get(1).iPrice);
    }

    @Test
    public void mapOfStructsRoundTrips() {
        QBIdRequest in = new QBIdRequest();
        in.idInfo = new IDCenterIdStruct();
        in.idInfo.id = "10001";
        in.idInfo.type = 1;
        in.tokens = new HashMap<>();
        IDCenterTokenStruct token = new IDCenterTokenStruct();
        token.appId = "app";
        token.token = "tok";
        in.tokens.put(5, token);
        in.tokens.put(2, new IDCenterTokenStruct());
        QBIdRequest out = roundTrip(in, new QBIdRequest());
        assertEquals("10001", out.idInfo.id);
        assertEquals(1, out.idInfo.type);
        assertEquals(2, out.tokens.size());
        assertEquals("tok", out.tokens.get(5).token);
        assertEquals("", out.tokens.get(2).token);
    }

    @Test
    public void absentOptionalTagsKeepDefaultsAndAbsentRequiredTagThrows() {
        GPReqHead head = new GPReqHead(3, "guid", null, "", null, "qb");
        GPReqHead out = roundTrip(head, new GPReqHead());
        assertEquals(3, out.eGPBusinessType);
        assertEquals("guid", out.sGuid);
        assertNull(out.sQua);
        assertEquals("", out.sCltIp);
        assertNull(out.sStampt);
        assertEquals("qb", out.sQbid);

        H5OperateInfo info = new H5OperateInfo(1, 2, "t", "u", "i", 9L);
        JceOutputStream os = new JceOutputStream();
        os.write(1, 0);
        os.write(2, 1);
        os.write("t", 2);
        os.write("u", 3);
        os.write("i", 4);
        info.readFrom(new JceInputStream(os.toByteArray()));
        assertEquals(9L, info.lEndStamp);

        CircleConfigDetailReq req = new CircleConfigDetailReq(null, "s", "g", "c");
        try {
            roundTrip(req, new CircleConfigDetailReq());
            fail("a missing required tag must fail the read");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("tag 0"));
        }
    }
}
