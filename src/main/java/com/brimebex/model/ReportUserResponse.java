package com.brimebex.model;

/**
 * Answer to a user report.
 */
public class ReportUserResponse extends BaseResponse {
}
