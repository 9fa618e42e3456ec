/*
 * Plain field holder: the recharge title and rule text, plus a list of grades, each with a goods
 * name, an id, rebate text and an int price.
 */
package com.tencent.mtt.game.base.model;

import java.util.ArrayList;

/** Recharge grades and their rebates, from GameWupService.queryGradeRebate. */
public class GradeRebateResult {
    public String rechargeTitle, ruleContent, ruleTitle;
    public ArrayList<Grade> grades;

    public static class Grade {
        public String goodsName, gradeId, rebateDesc;
        public int price;
    }
}
