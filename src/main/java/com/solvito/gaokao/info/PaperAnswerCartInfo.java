/*
 * Public-int record whose two flags, isSubjective and isAnswered, are ints rather than booleans,
 * so readers compare them as numbers.
 */
package com.solvito.gaokao.info;

/**
 * One cell of the answer card: the number shown (postionInItem), the pager page it opens
 * (postionInPaper), the question id, whether it is subjective (isSubjective 1) and its answered
 * state (isAnswered).
 */
public class PaperAnswerCartInfo {
    public int postionInPaper;
    public int postionInItem;
    public int qustionId;
    public int isSubjective;
    public int isAnswered;
}
