package com.belvolin.billing;

/**
 * 广告图片适配器：IBUBillingHomeActivity 只声明了这一类型的字段，未使用任何成员。
 */
public class IBUBillingImageAdapter {
}
