package com.brimebex.model;

/**
 * Answer to a gift code check.
 */
public class PromocodeModel extends BaseResponse {
}
