/*
 * Handles the results of the report-sick screen's API calls, with taskType picking the branch: 0
 * is school day info, 1 is complaint parsing, 2 is absence guidance, 3 is the sick report post, 4
 * is nearby places, and any other value is a consent result. Each branch writes its outcome into
 * the activity's fields and views. Branches chain together: a parse with matched terms for a
 * dependent starts a guidance fetch of type 2. A posted sick report starts an AbsenceReportTask
 * when absence is checked, and otherwise refreshes current reports.
 */
package app.activity;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.data.ApiRequest;
import app.data.ApiTask;
import app.data.ReportFetcher;
import callbacks.NewReportHandler;
import org.galtafen.activities.ReportSickActivity;
import org.galtafen.app.R;
import org.galtafen.model.AbsenceGuidance;
import org.galtafen.model.AbsencePostResponse;
import org.galtafen.model.AbsenceReport;
import org.galtafen.model.Consent;
import org.galtafen.model.Dependent;
import org.galtafen.model.ParsedReport;
import org.galtafen.model.Places;
import org.galtafen.model.SchoolDayInfo;
import org.galtafen.model.SickReport;
import org.galtafen.model.SickReportPostResponse;

/**
 * ReportSickTask - task to handle various api requests from the activity view.
 */
public final class ReportSickTask extends ApiTask {
	/**
	 * Selects the onPostExecute branch; the values in use are 0 to 4, and any other value takes
	 * the consent branch.
	 */
	public final int taskType;

	public final ReportSickActivity activity;

	public ReportSickTask(ReportSickActivity activity,
			final Context context, final int taskType) {
		super(context);
		this.taskType = taskType;
		this.activity = activity;
	}

	@Override
	public final void onPostExecute(final Object result) {
		// text holds the complaint id list in the parse branch and the absence status message in
		// the school day branch.
		String text = "";
		// Absence reporting stays enabled unless the school day branch finds no day that can be
		// reported.
		boolean enabled = true;
		if (taskType == 3) { // sick report posted
			super.onPostExecute(result);
			if (result instanceof SickReportPostResponse) {
				SickReportPostResponse response = (SickReportPostResponse) result;
				activity.app.questionsPrompt = response.questionsPrompt;
				// The server's illness id replaces the active report's id only when present, so a
				// null leaves any earlier id in place.
				if (response.illnessId != null) {
					((SickReport) activity.app.state.getActiveHealthReport()).illnessId = response.illnessId;
				}
				
				// With absence checked, the report list refresh waits for AbsenceReportTask, so
				// absenceStatus is set first. An empty illnessId ends posting here with a toast.
				if (activity.reportAbsenceCheckBox.isChecked()) {
					String illnessId = ((SickReport) activity.app.state.getActiveHealthReport()).illnessId;
					
					if (illnessId == null || illnessId.equals("")) {
						Toast.makeText(activity.getApplicationContext(), "Something went wrong notifying the school. Please try again.", Toast.LENGTH_SHORT).show();
						activity.dismissDialog();
						return;
					}
					
					// The absence report takes the dependent, school and illness from shared state
					// and the day chosen by the school day branch; here the active person must be
					// a Dependent with a school.
					AbsenceReport report = new AbsenceReport();
					report.dependent = (Dependent) activity.app.state.getActivePerson();
					report.dependentId = activity.app.state.getActivePerson().getId();
					report.school = ((Dependent) activity.app.state.getActivePerson()).school;
					report.schoolId = ((Dependent) activity.app.state.getActivePerson()).school.getIntId();
					report.illnessId = illnessId;
					report.dayOffSchool = activity.dayOffSchool;

					Uri uri = Uri.parse("https://reports.example/api/schools/absence");

				    final ApiRequest request = new ApiRequest(uri ,AbsencePostResponse.class, report);

				    activity.app.hasPendingSync = true;
				    final AbsenceReportTask task = new AbsenceReportTask(activity, activity);
					task.execute(new ApiRequest[] { request });
				}
				else {			
					// Without absence these follow-up steps run here directly; with absence,
					// AbsenceReportTask runs them after its response.
					activity.app.state.setActiveGuidanceList(activity.guidanceList);
					activity.clearSessionOnExit = false;
					ReportFetcher.fetchCurrentReports(activity, 
						new NewReportHandler(activity, 15));
				}
			} else {
				// A result that is not a post response only calls dismissDialog, and no follow-up
				// request runs.
				activity.dismissDialog();
			}
			return;
		} else if (taskType == 2) { // absence guidance fetched
			// With no active person the result is ignored entirely.
			if (activity.app.state.getActivePerson() != null) {
				super.onPostExecute(result);
				if (result instanceof List) {
					// The result is taken as a list of AbsenceGuidance, the type requested through
					// AbsenceGuidanceListType.
					activity.guidanceList = (ArrayList<AbsenceGuidance>) result;
					if (activity.guidanceList.size() > 0) {
						activity.guidanceLayout.setVisibility(View.VISIBLE);
						// Only the first guidance entry is shown, personalised with the active
						// person's first name.
						activity.schoolGuidanceText
								.setText(((AbsenceGuidance) activity.guidanceList.get(0)).getFullGuidanceText(activity.app.state.getActivePerson().firstName));
					} else {
						activity.guidanceLayout.setVisibility(View.GONE);
					}
				} else {
					// A failed fetch leaves an empty list, so later readers of guidanceList see no
					// stale guidance.
					activity.guidanceList = new ArrayList<AbsenceGuidance>();
					activity.guidanceLayout.setVisibility(View.GONE);
				}
			}
			return;
		} else if (taskType == 1) { // complaint text parsed
			super.onPostExecute(result);
			// pendingCounter.count counts parses in flight. The spinner hides only when the last one
			// returns.
			int pending;
			// Locking on the counter object keeps the decrement and the read together.
			synchronized (activity.pendingCounter) {
				pending = --activity.pendingCounter.count;
			}
			// Example: with two parses in flight, the first return leaves 1 and the spinner stays;
			// the second leaves 0 and hides it.
			if (pending < 1) {
				activity.parsePending = false;
				activity.complaintProgress.setVisibility(View.INVISIBLE);
			}
			// While the activity is not resumed, the parse result is discarded once the counter is
			// updated.
			if (activity.resumed) {
				ParsedReport parsed = null;
				if (result instanceof ParsedReport) {
					parsed = (ParsedReport) result;
				}
				// A failed parse is replaced by a new empty ParsedReport so the steps below still
				// run.
				if (parsed == null) {
					parsed = new ParsedReport();
				}
				// check text match.
				String currentText = activity.complaintsInput.getText().toString();
				// If the text changed while the parse was in flight, the result is stale, and the
				// current text is parsed again instead.
				if (currentText.equals(activity.lastParsedText)) {
					activity.parsedReport = parsed;
					activity.updateSuggestions();
					// Remove old spans
					Spannable spannable = activity.complaintsInput.getText();
					// highlightSpans holds only spans added here, so other spans in the input stay.
					for (Object span : activity.highlightSpans) {
						spannable.removeSpan(span);
					}
					activity.highlightSpans.clear();
					if (activity.parsedReport != null
							&& activity.parsedReport.matchedTerm != null
							&& activity.parsedReport.matchedTerm.size() > 0) {

						// Set new spans to show we highlighted term
						for (ParsedReport.MatchedTerm match : activity.parsedReport.matchedTerm) {
							// Skip terms that end past the current text
							if (spannable.toString().length() >= match.to) {
								BackgroundColorSpan highlight = new BackgroundColorSpan(
										activity.getResources().getColor(
												R.color.sHighlight));
								activity.highlightSpans.add(highlight);
								// Exclusive-exclusive spans do not grow when text is typed at
								// either edge of the term.
								spannable.setSpan(highlight, match.from,
										match.to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								// Terms with suggestions are also underlined; both spans are
								// recorded so the next result can remove them.
								if (match.suggestions != null
										&& match.suggestions.size() > 0) {
									UnderlineSpan underline = new UnderlineSpan();
									activity.highlightSpans.add(underline);
									spannable.setSpan(underline, match.from,
											match.to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}

							}
						}

					}

					// Guidance applies only to dependents; with no matched terms the guidance
					// panel is hidden.
					if (activity.app.state.getActivePerson() instanceof Dependent) {
						if (activity.parsedReport.matchedTerm == null
								|| activity.parsedReport.matchedTerm.size() == 0) {
							activity.guidanceLayout.setVisibility(View.GONE);
						} else {
							Dependent dependent = (Dependent) activity.app.state.getActivePerson();
							for (ParsedReport.MatchedTerm m : activity.parsedReport.matchedTerm) {
								// Example: type ids 3 and 7 build "3,7," and the trailing comma is
								// cut to give "3,7".
								text += m.type.id + ",";
							}
							String complaintIds = text.substring(0, text.length() - 1);
							
							try {
								Uri.Builder builder = Uri.parse(
										"https://reports.example/api/schools/absence/guidance")
										.buildUpon();
								builder.appendQueryParameter("dependentid",
										dependent.id);
								// A school without an id is sent as schoolid 0.
								if (dependent.school != null
										&& dependent.school.getIntId() != null) {
									builder.appendQueryParameter("schoolid",
											dependent.school.getIntId());
								} else {
									builder.appendQueryParameter("schoolid", "0");
								}
								builder.appendQueryParameter("complaintids",
										complaintIds);

								Uri uri = builder.build();
								
								// The guidance fetch comes back to this class as taskType 2.
								ApiRequest request = new ApiRequest(uri,
										new AbsenceGuidanceListType().getType());
								ReportSickTask task = new ReportSickTask(activity,
										activity, 2);
								task.execute(new ApiRequest[] { request });
							} catch (Exception e) {
							}
						}
					}
				} else {
					activity.requestParse(currentText);
				}
			}
		} else if (taskType == 4) { // nearby places fetched
			super.onPostExecute(result);
			if (result instanceof Places) {
				Places places = (Places) result;
				// Only the first place is used; an empty or missing list leaves the location
				// untouched.
				if (places.places != null
						&& places.places.size() != 0) {
					activity.location.placeName = places.places.get(
							0).placeName;
					activity.location.fbPlaceId = places.places.get(
							0).fbPlaceId;
					activity.location.fbPicSmallUrl = places.places.get(
							0).fbPicSmallUrl;
					activity.location.fbDisplaySubtext = places.places.get(
							0).fbDisplaySubtext;
					activity.locationText
							.setText(activity.location.placeName);
				}
			}
		} else if (taskType == 0) { // school day info fetched
			super.onPostExecute(result);
			
			// A failed fetch clears schoolDayInfo and leaves the absence controls as they were.
			if (result instanceof SchoolDayInfo) {
				activity.schoolDayInfo = (SchoolDayInfo)result;
			} else {
				activity.schoolDayInfo = null;
				return;
			}
			
			String titleStart = "";
			
			// The active person is taken to be a Dependent with a school; a null person ends the
			// branch after schoolDayInfo is stored.
			Dependent person = (Dependent) activity.app.state.getActivePerson();
			
			if (person != null) {
				titleStart = "Tell " + person.school.shortName + " " + person.firstName + " will be off";
			} else {
				return;
			}
			
			final Calendar now = Calendar.getInstance();
			final Calendar cutOff = Calendar.getInstance();
			// The cut-off comes from getCutOffTimeWithZone and is formatted as hours and minutes
			// for the message below.
			cutOff.setTimeInMillis(activity.schoolDayInfo.getCutOffTimeWithZone());
			final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			
			// Missing flags default to school days.
			if (activity.schoolDayInfo.todayIsSchoolDay == null)
				activity.schoolDayInfo.todayIsSchoolDay = true;
			if (activity.schoolDayInfo.tomorrowIsSchoolDay == null)
				activity.schoolDayInfo.tomorrowIsSchoolDay = true;
			
			String title;
			// Before the cut-off a school day today offers today. After it, a school day tomorrow
			// offers tomorrow. At exactly the cut-off neither holds. dayOffSchool is later sent with
			// the absence report.
			if (activity.schoolDayInfo.todayIsSchoolDay && now.getTimeInMillis() < activity.schoolDayInfo.getCutOffTimeWithZone() ) {
				title = titleStart + " today?";
				activity.dayOffSchool = "today";
			} else if (activity.schoolDayInfo.tomorrowIsSchoolDay && now.getTimeInMillis() > activity.schoolDayInfo.getCutOffTimeWithZone()) {
				title = titleStart + " tomorrow?";
				activity.dayOffSchool = "tomorrow";
			} else {
				// Example: when today is a school day but the time is past the cut-off, and
				// tomorrow is not a school day, the code lands here with the too-late message.
				title = "Report Absence";
				enabled = false;
				
				if (activity.schoolDayInfo.todayIsSchoolDay) {
					text = "It\u2019s too late to report absence for today.";
				} else if (activity.schoolDayInfo.tomorrowIsSchoolDay) {
					text = "It\u2019s too early to report absence for tomorrow.";
				} else {
					text = "It\u2019s not a school day so you can\u2019t report absence today."; 
				}
			
				// Every disabled case ends with the cut-off time, for example "after 16:00 the day
				// before school."
				text += " You need to report absence after " + formatter.format(cutOff.getTime()) + " the day before school.";

			}
			
			activity.reportAbsenceText.setText(title);
			activity.reportAbsenceStatusText.setText(text);
			// The status layout is hidden when reporting is allowed; this method never makes it
			// visible.
			activity.setReportAbsenceEnabled(enabled);
			if (enabled)
				activity.reportAbsenceTextLayout.setVisibility(View.GONE);
		} else { // consent posted
			super.onPostExecute(result);
			// Only a Consent result updates the active person and clears consentRequested; any
			// other result leaves both unchanged.
			if (result instanceof Consent) {
				Consent consent = (Consent) result;
				if (activity.app.state.getActivePerson() != null) {
					activity.app.state.getActivePerson().consentGiven = consent.given;
				}
				activity.consentRequested = false; 
			}
		}
	}
}
