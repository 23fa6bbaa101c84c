package com.lanteria.gumsabba.item;

/**
 * A FAQ question with its answers.
 */
public class FaqQuestionItem extends QuestionGroupItem<FaqAnswerItem> {
}
