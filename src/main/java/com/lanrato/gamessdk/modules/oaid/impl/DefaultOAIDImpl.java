package com.lanrato.gamessdk.modules.oaid.impl;

/**
 * 未列出的厂商：问联盟的共用 MSA 服务，没有则为 ""
 */
public class DefaultOAIDImpl extends ZteOAIDImpl {
}
