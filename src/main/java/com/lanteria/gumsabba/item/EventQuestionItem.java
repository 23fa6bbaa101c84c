package com.lanteria.gumsabba.item;

/**
 * A notice/event title with its contents, and the date it shows.
 */
public class EventQuestionItem extends QuestionGroupItem<EventAnswerItem> {
    public String getDate(){
        return date;
    }
}
