package com.allatia.shanqi.model.bean;

/**
 * Deposit recharge record; RechargeDepositActivity only declares a field of this type.
 */
public class Recharge {
}
