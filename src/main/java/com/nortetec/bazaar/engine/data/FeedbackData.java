package com.nortetec.bazaar.engine.data;

/**
 * Response to a feedback post; only the inherited message is read.
 */
public class FeedbackData extends CommonData {
}
