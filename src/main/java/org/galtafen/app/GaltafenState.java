/*
 * Holds the app's shared state and tells registered PropertyChangeListener objects about every
 * change. Each setter keeps the old value, stores the new one, and then calls notifyListeners with
 * both values under one of the String property-name constants. Listeners run one after another on
 * the caller's thread, in the order they were added. Getters hand out the live objects, so
 * changing a returned list or map in place sends no event unless the caller then calls
 * notifyListeners itself.
 */
package org.galtafen.app;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.galtafen.model.AbsenceGuidance;
import org.galtafen.model.CurrentReports;
import org.galtafen.model.Dependent;
import org.galtafen.model.HealthReport;
import org.galtafen.model.Person;
import org.galtafen.model.School;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.messages.Category;
import org.galtafen.model.messages.InboxItem;
import org.galtafen.model.messages.Message;
import org.galtafen.model.messages.MessagesInThread.Participant;

/**
 * One shared instance is read and written by the UI and the network code; the only way anyone
 * learns that a value changed is through the listener list.
 */
public class GaltafenState {

	/**
	 * Marked transient, so Java serialization leaves the listeners out of the saved form.
	 */
	private transient ArrayList<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

	/**
	 * Starts empty rather than null, and setGaltafenCookie keeps it that way.
	 */
	private String galtafenCookie = "";
	/**
	 * Stays null until setLoginResponse is called.
	 */
	private ServerResponse loginResponse = null;
	/**
	 * The list and map fields start out empty. Their setters replace null with a new empty
	 * collection, so their getters do not return null.
	 */
	private List<Dependent> dependents = new ArrayList<Dependent>();

	/**
	 * Starts at zero until setConversationsLastPoll stores a value.
	 */
	private long conversationsLastPoll = 0L;

	/**
	 * Starts at -1 until setSavedVersion is called.
	 */
	private int savedVersion = -1;
	private List<InboxItem> inboxItems = new ArrayList<InboxItem>();
	/**
	 * messageMap, messageParticipants, messageMoreToLoad and messageLastPoll are each keyed by
	 * String and each has its own setter and event name.
	 */
	private HashMap<String, List<Message>> messageMap = new HashMap<String, List<Message>>();
	private HashMap<String, List<Participant>> messageParticipants = new HashMap<String, List<Participant>>();
	private HashMap<String, Boolean> messageMoreToLoad = new HashMap<String, Boolean>();
	private HashMap<String, Long> messageLastPoll = new HashMap<String, Long>();
	/**
	 * A TreeMap, so iterating over it visits messages in the sorted order of their String keys
	 * rather than in insertion order.
	 */
	private TreeMap<String, Message> messagesSending = new TreeMap<String, Message>();
	private List<Category> messageCategories = new ArrayList<Category>();

	/**
	 * Starts as an empty CurrentReports object rather than null. setCurrentReports has no null
	 * check, though, so a caller can still store null here.
	 */
	private CurrentReports currentReports = new CurrentReports();

	/**
	 * The active fields start null, and their setters accept null to clear the selection.
	 */
	private Person activePerson = null;
	private HealthReport activeHealthReport = null;
	private List<AbsenceGuidance> activeGuidanceList = null;
	private InboxItem activeItem = null;
	private School activeSchool = null;

	/**
	 * Listeners compare PropertyChangeEvent.getPropertyName() against these constants. More than
	 * one name can describe the same field, such as MESSAGE_THREADS for the inbox items.
	 */
	public static final String ACTIVE_GUIDANCE_LIST = "activeGuidanceList";
	public static final String ACTIVE_HEALTH_REPORT = "activeHealthReport";
	public static final String ACTIVE_INBOX_ITEM = "activeInboxItem";
	public static final String ACTIVE_SCHOOL = "activeSchool";
	public static final String CONVERSATIONS_LAST_POLL = "conversationsLastPoll";
	public static final String CURRENT_REPORTS_RESPONSE = "currentReportsResponse";
	public static final String DEPENDENTS = "dependents";
	public static final String LOGIN_RESPONSE = "loginResponse";
	public static final String MESSAGES_SENDING = "messagesSending";
	public static final String MESSAGES_SENDING_UPDATE = "messagesSendingUpdate";
	public static final String MESSAGE_CATEGORIES = "messageCategories";
	public static final String MESSAGE_LAST_POLL = "messageLastPoll";
	public static final String MESSAGE_MAP = "messageMap";
	public static final String MESSAGE_MORE_TO_LOAD = "messageMoreToLoad";
	public static final String MESSAGE_PARTICIPANTS = "messageParticipants";
	public static final String MESSAGE_THREADS = "messageThreads";
	public static final String SAVED_VERSION = "savedVersion";
	public static final String GALTAFEN_COOKIE = "galtafenCookie";
	public static final String ACTIVE_PERSON = "activePerson";

	/**
	 * Duplicates are not filtered out: a listener added twice gets every event twice, and it needs
	 * two removeChangeListener calls to be fully removed.
	 */
	public void addChangeListener(PropertyChangeListener l) {
		listeners.add(l);
	}

	/**
	 * ArrayList.remove(Object) takes out only the first matching entry, and does nothing if the
	 * listener was never added.
	 */
	public void removeChangeListener(PropertyChangeListener l) {
		listeners.remove(l);
	}

	public List<AbsenceGuidance> getActiveGuidanceList() {
		return activeGuidanceList;
	}

	public HealthReport getActiveHealthReport() {
		return activeHealthReport;
	}

	public InboxItem getActiveInboxItem() {
		return activeItem;
	}

	public Person getActivePerson() {
		return activePerson;
	}

	public School getActiveSchool() {
		return activeSchool;
	}

	public long getConversationsLastPoll() {
		return conversationsLastPoll;
	}

	public CurrentReports getCurrentReports() {
		return currentReports;
	}

	/**
	 * Returns the live list, so callers that change it must call notifyListeners themselves if
	 * listeners need to know.
	 */
	public List<Dependent> getDependents() {
		return dependents;
	}

	public List<InboxItem> getInboxItems() {
		return inboxItems;
	}

	public ServerResponse getLoginResponse() {
		return loginResponse;
	}

	public List<Category> getMessageCategories() {
		return messageCategories;
	}

	public HashMap<String, Long> getMessageLastPoll() {
		return messageLastPoll;
	}

	public HashMap<String, List<Message>> getMessageMap() {
		return messageMap;
	}

	public HashMap<String, Boolean> getMessageMoreToLoad() {
		return messageMoreToLoad;
	}

	public HashMap<String, List<Participant>> getMessageParticipants() {
		return messageParticipants;
	}

	public TreeMap<String, Message> getMessagesSending() {
		return messagesSending;
	}

	public int getSavedVersion() {
		return savedVersion;
	}

	public String getGaltafenCookie() {
		return galtafenCookie;
	}

	// lets outside objects notify this object's listeners
	// so it looks the same as this object notifying them
	public void notifyListeners(Object source, String propertyName,
			Object oldValue, Object newValue) {
		// The loop runs over a copy of the list, so a listener may add or remove listeners while
		// handling an event without causing a ConcurrentModificationException. Changes made during
		// a dispatch only apply to later events. No equality check is done, so an event fires even
		// when the old and new values are the same.
		for (PropertyChangeListener l : (ArrayList<PropertyChangeListener>) listeners.clone()) {
			l.propertyChange(new PropertyChangeEvent(source, propertyName,
					oldValue, newValue));
		}
	}

	public void setActiveGuidanceList(List<AbsenceGuidance> activeGuidanceList) {
		List<AbsenceGuidance> oldActiveGuidanceList = this.activeGuidanceList;
		this.activeGuidanceList = activeGuidanceList;
		// The event goes out after the field is assigned, so a listener that calls the getter
		// already sees the new value.
		notifyListeners(this, ACTIVE_GUIDANCE_LIST, oldActiveGuidanceList,
				activeGuidanceList);
	}

	public void setActiveHealthReport(HealthReport activeHealthReport) {
		HealthReport oldActiveHealthReport = this.activeHealthReport;
		this.activeHealthReport = activeHealthReport;
		notifyListeners(this, ACTIVE_HEALTH_REPORT, oldActiveHealthReport,
				activeHealthReport);
	}

	public void setActiveInboxItem(InboxItem activeItem) {
		InboxItem oldActiveItem = this.activeItem;
		this.activeItem = activeItem;
		notifyListeners(this, ACTIVE_INBOX_ITEM, oldActiveItem, activeItem);
	}

	public void setActivePerson(Person activePerson) {
		Person oldActivePerson = this.activePerson;
		this.activePerson = activePerson;
		notifyListeners(this, ACTIVE_PERSON, oldActivePerson, activePerson);
	}

	public void setActiveSchool(School activeSchool) {
		School oldActiveSchool = this.activeSchool;
		this.activeSchool = activeSchool;
		notifyListeners(this, ACTIVE_SCHOOL, oldActiveSchool, activeSchool);
	}

	public void setConversationsLastPoll(long conversationsLastPoll) {
		// The old primitive is boxed to a Long because PropertyChangeEvent carries Objects. For
		// example, going from 0 to 1500 sends Long 0 and Long 1500.
		Long oldConversationsLastPoll = this.conversationsLastPoll;
		this.conversationsLastPoll = conversationsLastPoll;
		notifyListeners(this, CONVERSATIONS_LAST_POLL,
				oldConversationsLastPoll, conversationsLastPoll);
	}

	/**
	 * The event is sent under CURRENT_REPORTS_RESPONSE, not under a name matching the field.
	 */
	public void setCurrentReports(CurrentReports currentReports) {
		CurrentReports oldCurrentReports = this.currentReports;
		this.currentReports = currentReports;
		notifyListeners(this, CURRENT_REPORTS_RESPONSE, oldCurrentReports,
				currentReports);
	}

	/**
	 * The null replacement happens before the old value is captured and the event is sent, so the
	 * event's new value is the empty list, not null.
	 */
	public void setDependents(List<Dependent> dependents) {
		if (dependents == null) {
			dependents = new ArrayList<Dependent>();
		}

		List<Dependent> oldDependents = this.dependents;
		this.dependents = dependents;
		notifyListeners(this, DEPENDENTS, oldDependents, dependents);
	}

	public void setInboxItems(List<InboxItem> inboxItems) {
		if (inboxItems == null) {
			inboxItems = new ArrayList<InboxItem>();
		}
		List<InboxItem> oldInboxItems = this.inboxItems;
		this.inboxItems = inboxItems;
		// Inbox changes are announced as MESSAGE_THREADS, so a listener waiting for inbox updates
		// must match that name.
		notifyListeners(this, MESSAGE_THREADS, oldInboxItems, inboxItems);
	}

	public void setLoginResponse(ServerResponse loginResponse) {
		ServerResponse oldLoginResponse = this.loginResponse;
		this.loginResponse = loginResponse;
		notifyListeners(this, LOGIN_RESPONSE, oldLoginResponse, loginResponse);
	}

	public void setMessageCategories(List<Category> messageCategories) {
		if (messageCategories == null) {
			messageCategories = new ArrayList<Category>();
		}
		List<Category> oldMessageCategories = this.messageCategories;
		this.messageCategories = messageCategories;
		notifyListeners(this, MESSAGE_CATEGORIES, oldMessageCategories,
				messageCategories);
	}

	public void setMessageLastPoll(HashMap<String, Long> messageLastPoll) {
		if (messageLastPoll == null) {
			messageLastPoll = new HashMap<String, Long>();
		}
		HashMap<String, Long> oldMessageLastPoll = this.messageLastPoll;
		this.messageLastPoll = messageLastPoll;
		notifyListeners(this, MESSAGE_LAST_POLL, oldMessageLastPoll,
				messageLastPoll);
	}

	public void setMessageMap(HashMap<String, List<Message>> messageMap) {
		if (messageMap == null) {
			messageMap = new HashMap<String, List<Message>>();
		}
		HashMap<String, List<Message>> oldMessageMap = this.messageMap;
		this.messageMap = messageMap;
		notifyListeners(this, MESSAGE_MAP, oldMessageMap, messageMap);
	}

	public void setMessageMoreToLoad(HashMap<String, Boolean> messageMoreToLoad) {
		if (messageMoreToLoad == null) {
			messageMoreToLoad = new HashMap<String, Boolean>();
		}
		HashMap<String, Boolean> oldMessageMoreToLoad = this.messageMoreToLoad;
		this.messageMoreToLoad = messageMoreToLoad;
		notifyListeners(this, MESSAGE_MORE_TO_LOAD, oldMessageMoreToLoad,
				messageMoreToLoad);
	}

	public void setMessageParticipants(
			HashMap<String, List<Participant>> messageParticipants) {
		if (messageParticipants == null) {
			messageParticipants = new HashMap<String, List<Participant>>();
		}
		HashMap<String, List<Participant>> oldMessageParticipants = this.messageParticipants;
		this.messageParticipants = messageParticipants;
		notifyListeners(this, MESSAGE_PARTICIPANTS, oldMessageParticipants,
				messageParticipants);
	}

	/**
	 * Passing null clears the pending sends by installing a new empty TreeMap, and the event
	 * reports that empty map as the new value.
	 */
	public void setMessagesSending(TreeMap<String, Message> messagesSending) {
		if (messagesSending == null) {
			messagesSending = new TreeMap<String, Message>();
		}
		TreeMap<String, Message> oldMessagesSending = this.messagesSending;
		this.messagesSending = messagesSending;
		notifyListeners(this, MESSAGES_SENDING, oldMessagesSending,
				messagesSending);
	}

	public void setSavedVersion(int savedVersion) {
		// Boxed to an Integer for the event. The first call after startup reports -1 as the old
		// value.
		Integer oldSavedVersion = this.savedVersion;
		this.savedVersion = savedVersion;
		notifyListeners(this, SAVED_VERSION, oldSavedVersion, savedVersion);
	}

	/**
	 * Turning null into an empty string before the event is sent means listeners see "" rather
	 * than null as the new value.
	 */
	public void setGaltafenCookie(String galtafenCookie) {
		if (galtafenCookie == null) {
			galtafenCookie = "";
		}
		String oldGaltafenCookie = this.galtafenCookie;
		this.galtafenCookie = galtafenCookie;
		notifyListeners(this, GALTAFEN_COOKIE, oldGaltafenCookie, galtafenCookie);
	}

}
