package com.brimebex.model;

/**
 * Answer to a membership purchase.
 */
public class PurhaseMembershipModel extends BaseResponse {
}
