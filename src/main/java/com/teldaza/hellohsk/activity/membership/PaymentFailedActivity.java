package com.teldaza.hellohsk.activity.membership;

/** An order whose payment was not confirmed (extra "payment"), with "resubmit": the problem-order detail. */
public class PaymentFailedActivity extends PaymentQuestionDetailActivity {
}
