package com.obtazo.commonandroid.Freshdesk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of a ticket's conversation: a reply or a note. Only @Expose fields are read and written.
 */
public class ConversationEntity {

    @Expose
    private String body;

    @Expose
    private Long user_id;

    /**
     * Sent explicitly, since the helpdesk makes a note private when the flag is missing.
     */
    @Expose
    @SerializedName("private")
    private boolean isPrivate = false;

    public ConversationEntity(Long userId, String body) {
        this.user_id = userId;
        this.body = body;
    }

    /**
     * The ticket's own description, shown as the first row under the ticket's requester.
     */
    public static ConversationEntity createOriginalConversation(TicketEntity ticketEntity) {
        if (ticketEntity == null) {
            return null;
        }
        return new ConversationEntity(ticketEntity.getUserId(), ticketEntity.getDescription());
    }

    public boolean getIsPrivate() {
        return isPrivate;
    }

    public Long getUserId() {
        return user_id;
    }

    public String getHTMLBody() {
        return body;
    }
}
