/*
 * Models a helpdesk ticket two ways: as a Gson JSON body, where only @Expose fields take part and
 * serialize=false marks values read from responses but never sent, and as multipart form parts for
 * creation with attachments. toRequestBodyMap combines the plain properties with custom_fields
 * entries, while tags and CC emails become separate part lists. New tickets start with fixed
 * defaults for priority, status, group, type and two custom fields, and getUpdateTicket derives a
 * trimmed copy for update requests.
 */
package com.obtazo.commonandroid.Freshdesk;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.annotations.Expose;
import com.obtazo.commonandroid.R;
import com.obtazo.commonandroid.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class TicketEntity implements Cloneable{

    /**
     * Maps the numeric status codes in ticket data to named states; from looks codes up in a
     * SparseArray filled once when the enum loads and returns null for unlisted codes, e.g.
     * from(3) is Pending and from(6) is null.
     */
    public enum STATUS {
        Open(2),
        Pending(3),
        Resolved(4),
        Closed(5);

        private int value;
        private static final SparseArray<STATUS> map;

        static {
            map = new SparseArray<>();
            for (STATUS status : STATUS.values()) {
                map.put(status.value, status);
            }
        }

        STATUS(int ivalue) {
            this.value = ivalue;
        }

        int getValue() {
            return this.value;
        }

        public static STATUS from(int iValue) {
            return map.get(iValue);
        }
    }

    /**
     * Read Only Param
     */
    @Expose(serialize = false)
    private Long id;
    public Long getId() {
        return id;
    }

    /**
     * Read And Write Param
     */
    @Expose
    private String name;
    public String getDescription() {
        return description;
    }

    @Expose
    private String subject;
    public String getSubject() {
        return subject;
    }

    @Expose
    private String email;

    @Expose
    private String phone;

    @Expose
    private String description;

    @Expose
    private int priority = 1;

    /**
     * Status code 2 corresponds to STATUS.Open, so a new ticket starts open with priority 1.
     */
    @Expose
    private int status = 2;

    @Expose
    private Long group_id = 2043001283548L;
    public Long getGroup_id() {
        return group_id;
    }

    @Expose(serialize = false)
    private String description_text;

    @Expose
    private String type = "Problem";

    /**
     * Read Only param
     */
    @Expose(serialize = false)
    private Long requester_id;
    public Long getUserId() {
        return requester_id;
    }

    @Expose
    private List<String> tags;

    @Expose
    private List<String> cc_emails;

    @Expose
    private HashMap<String, Object> custom_fields = new HashMap<>();

    /**
     * Every constructor path runs this, so each ticket built in code carries the two custom field
     * values as well as the field defaults.
     */
    private TicketEntity(String name) {
        this.name = name;
        custom_fields.put("cf_version", "Mobile Apps");
        custom_fields.put("cf_categroy", "Others");
    }

    public String getDescription_text() {
        return description_text;
    }

    public STATUS getStatus() {
        return STATUS.from(status);
    }

    /**
     * An unknown or unset status code yields an empty string instead of failing; otherwise the
     * label comes from the string resource for that state.
     */
    public String getDisplayedStatus(Context context) {
        String displayStatus = "";
        if (this.getStatus() == null) {
            return displayStatus;
        }
        switch (this.getStatus()) {
            case Open:
                displayStatus = context.getString(R.string.common_status_open);
                break;

            case Closed:
                displayStatus = context.getString(R.string.common_status_closed);
                break;

            case Pending:
                displayStatus = context.getString(R.string.common_status_pending);
                break;

            case Resolved:
                displayStatus = context.getString(R.string.common_status_resolved);
                break;

            default:
                break;
        }

        return displayStatus;  /* Tickets status */
    }

    /**
     * The open icon serves both as the fallback for an unknown code and as the icon for Open
     * itself.
     */
    public int getStatusIconResId() {

        int statusIcon = R.mipmap.common_open;
        if (this.getStatus() == null) {
            return statusIcon;
        }
        switch (this.getStatus()) {
            case Open:
                break;

            case Pending:
                statusIcon = R.mipmap.common_pending;
                break;

            case Resolved:
                statusIcon = R.mipmap.common_resolved;
                break;

            case Closed:
                statusIcon = R.mipmap.common_closed;
                break;

            default:
                break;
        }

        return statusIcon;
    }

    public TicketEntity(String email, String name, String subject, String description, List<String> tags, List<String> cc_emails) {
        this(name);
        this.email = email;
        this.subject = subject;
        this.description = description;
        this.tags = tags;
        this.cc_emails = cc_emails;
    }

    public static TicketEntity createEmptyTicket(String name) {
        return new TicketEntity(name);
    }

    /**
     * Only these eight fields are sent as plain form parts, stringified, e.g. priority 1 becomes
     * "1"; phone and the read-only fields are left out, and the lists go through their own
     * methods.
     */
    private Map<String, String> toPropertyMap() {
        Map<String, String> propertyMap = new HashMap<>();

        propertyMap.put("name", name);
        propertyMap.put("email", email);
        propertyMap.put("subject", subject);
        propertyMap.put("description", description);
        propertyMap.put("priority", String.valueOf(priority));
        propertyMap.put("status", String.valueOf(status));
        propertyMap.put("group_id", String.valueOf(group_id));
        propertyMap.put("type", type);

        return propertyMap;
    }

    /**
     * One text part per tag in list order; a null list yields an empty list, so callers can pass
     * the result on unchanged.
     */
    List<RequestBody> getTagsRequestBodyList() {
        List<RequestBody> tagsRequestBodyList = new ArrayList<>();
        if (tags != null) {
            for (String s : tags) {
                tagsRequestBodyList.add(Utility.createPartFromString(s));
            }
        }
        return tagsRequestBodyList;
    }

    List<RequestBody> getCCEmailsRequestBodyList() {
        List<RequestBody> ccEmailsRequestBodyList = new ArrayList<>();
        if (cc_emails != null) {
            for (String s : cc_emails) {
                ccEmailsRequestBodyList.add(Utility.createPartFromString(s));
            }
        }
        return ccEmailsRequestBodyList;
    }

    /**
     * Each entry becomes a part named custom_fields[key], e.g. custom_fields[cf_version]; a value
     * that is not a String fails the cast, is logged and skipped, and the remaining fields are
     * still added.
     */
    private HashMap<String, RequestBody> getCustomFieldsMap() {
        HashMap<String, RequestBody> keyMap = new HashMap<>();
        Iterator<String> iterator = custom_fields.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                RequestBody body = Utility.createPartFromString((String) custom_fields.get(key));
                keyMap.put(String.format("custom_fields[%s]", key), body);
            } catch (Exception e) {
                Log.d(TicketEntity.class.getSimpleName(), e.getMessage());
            }
        }
        return keyMap;
    }

    /**
     * Custom field parts are added after the plain properties; their bracketed keys cannot collide
     * with the property names.
     */
    Map<String, RequestBody> toRequestBodyMap() {
        Map<String, RequestBody> requestBodyMap = new HashMap<>();

        Map<String, String> propertyMap = toPropertyMap();
        for ( String key : propertyMap.keySet() ) {
            requestBodyMap.put(key, Utility.createPartFromString(propertyMap.get(key)));
        }

        Map<String, RequestBody> cfMap = getCustomFieldsMap();
        requestBodyMap.putAll(cfMap);

        return requestBodyMap;
    }

    /**
     * Object.clone copies shallowly, so tags and custom_fields stay shared with this ticket; the
     * copy's cc_emails is cleared, which Gson's default settings omit from the JSON, and group_id
     * is reset to the default. Returns null if cloning throws.
     */
    public TicketEntity getUpdateTicket() {

        TicketEntity updateTicket = null;
        try {
            updateTicket = (TicketEntity) this.clone();
            updateTicket.cc_emails = null;
            updateTicket.group_id = 2043001283548L;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return updateTicket;
    }
}
