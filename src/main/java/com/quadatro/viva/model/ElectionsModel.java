/*
 * Groups the election data shapes as static nested classes, most mapped to JSON keys through
 * Gson's SerializedName. Six of them implement IElection, and each returns a fixed table name and
 * table id, so code holding plain IElection references can tell them apart; Tools.toSpecificArray
 * casts such a list back to one concrete type. Farz, VoteCheck and the payload classes nested in
 * Result copy the kalam and representative ids from the Delegate held by the UserSession singleton
 * when they are constructed, so a delegate must be in the session first. RList, RCandidate and
 * RKalam reshape Result rows into flat server payloads.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.SerializedName;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.UserSession;

import java.util.ArrayList;

/**
 * Holds no state itself; every member is a static nested type usable without an ElectionsModel
 * instance.
 */
public class ElectionsModel {
    /**
     * Record tied to the current delegate's kalam and representative, optionally naming a
     * candidate and an electoral list, with a date string read from ADDED_DATE.
     */
    public static class Farz implements IElection {
        /**
         * Neither annotated nor transient, so unlike VoteCheck's STATUS, Gson reads and writes it
         * under the key STATUS; the constructor starts it at 0 and setSTATUS is the only other
         * writer in this class.
         */
        private int STATUS;

        private int id;

        @SerializedName("KALAM_ID")
        private int kalamId;

        @SerializedName("REPRESENTATIVE_ID")
        private int representativeId;

        @SerializedName("ADDED_DATE")
        private String dateTime;

        /**
         * Integer rather than int, so it stays null when the key is absent; with default settings
         * Gson leaves null fields out of the JSON it writes.
         */
        @SerializedName("CANDIDATE_ID")
        private Integer candidateId;

        /**
         * Nullable Integer for the same reason as candidateId; a fresh Farz holds null in both.
         */
        @SerializedName("ELECTORAL_LIST_ID")
        private Integer electoralListId;

        /**
         * Gson calls a no-argument constructor when one exists, so parsing a Farz also reads the
         * session, and keys present in the JSON then overwrite the ids set here.
         */
        public Farz() {
            // UserSession must already hold a delegate; if getDelegate returns null, the next line
            // throws NullPointerException.
            Delegate delegate = UserSession.getInstance(QuadatroApplication.getInstance()).getDelegate();

            kalamId = delegate.getKalamId();
            representativeId = delegate.getRepresentativeId();

            STATUS = 0;
        }

        public Integer getCandidateId() {
            return candidateId;
        }

        public String getDateTime() {
            return dateTime;
        }

        public Integer getElectoralListId() {
            return electoralListId;
        }

        @Override
        public int getId() {
            return id;
        }

        public int getKalamId() {
            return kalamId;
        }

        public int getRepresentativeId() {
            return representativeId;
        }

        public int getSTATUS() {
            return STATUS;
        }

        @Override
        public String getTableName() {
            return "farz";
        }

        public void setCandidateId(Integer candidateId) {
            this.candidateId = candidateId;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public void setElectoralListId(Integer electoralListId) {
            this.electoralListId = electoralListId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setKalamId(int kalamId) {
            this.kalamId = kalamId;
        }

        public void setRepresentativeId(int representativeId) {
            this.representativeId = representativeId;
        }

        public void setSTATUS(int STATUS) {
            this.STATUS = STATUS;
        }

        @Override
        public int getTableId() {
            return 5;
        }
    }

    /**
     * One count row shown two ways, resultsOurs beside resultsOfficials, keyed by resultsType and
     * resultsKey as the field comments describe. It has no SerializedName annotations, so Gson
     * maps it by field name.
     */
    public static class Result implements IElection {
        /**
         * Starts at 0 for every row, whether built with new or by Gson; afterwards only a status
         * key in parsed JSON or setStatus changes it.
         */
        private int status = 0;

        private int id;

        //1:kalam, 2:list, 3:candidate
        private int resultsType;

        //kalam(1): 1-voters,2-elected,3-blank,4-cancelled ; list(2): id of the list ; candidate(3): id of the candidate
        private int resultsKey;

        /**
         * Display label kept beside resultsKey; none of the three payload classes copy it.
         */
        private String resultsKeyName;

        /**
         * Each payload class copies this into EARNED_VOTES or into the plain kalam counter chosen
         * by resultsKey, and resultsOfficials into the matching field ending in OFFICIAL.
         */
        private int resultsOurs;

        private int resultsOfficials;

        @Override
        public int getId() {
            return id;
        }

        public int getResultsKey() {
            return resultsKey;
        }

        public String getResultsKeyName() {
            return resultsKeyName;
        }

        public int getResultsOfficials() {
            return resultsOfficials;
        }

        public int getResultsOurs() {
            return resultsOurs;
        }

        public int getResultsType() {
            return resultsType;
        }

        public int getStatus() {
            return status;
        }

        @Override
        public String getTableName() {
            return "results";
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setResultsKey(int resultsKey) {
            this.resultsKey = resultsKey;
        }

        public void setResultsKeyName(String resultsKeyName) {
            this.resultsKeyName = resultsKeyName;
        }

        public void setResultsOfficials(int resultsOfficials) {
            this.resultsOfficials = resultsOfficials;
        }

        public void setResultsOurs(int resultsOurs) {
            this.resultsOurs = resultsOurs;
        }

        public void setResultsType(int resultsType) {
            this.resultsType = resultsType;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public int getTableId() {
            return 6;
        }

        //region serverModels
        public static class RList {
            /**
             * Flat payload for one electoral list's result; the public field names are the JSON
             * keys, and DELEGATE_ID carries the delegate's representative id.
             */
            public int KALAM_ID;
            public int DELEGATE_ID;
            public int LIST_ID;
            public int EARNED_VOTES;
            public int EARNED_VOTES_OFFICIAL;

            /**
             * Only a type-2 row fills the list fields; a null row or one of another type leaves
             * LIST_ID and both vote counts at 0, while the two ids are still set. Example: type 2,
             * key 7, ours 120, officials 118 gives LIST_ID 7, EARNED_VOTES 120 and
             * EARNED_VOTES_OFFICIAL 118.
             */
            public RList(Result result) {
                // Read at construction, so the payload carries the session's delegate at that
                // moment, not whichever delegate was current when the Result was filled.
                Delegate delegate = UserSession.getInstance(QuadatroApplication.getInstance()).getDelegate();
                KALAM_ID = delegate.getKalamId();
                DELEGATE_ID = delegate.getRepresentativeId();
                if (result != null && result.resultsType == 2) {
                    LIST_ID = result.resultsKey;
                    EARNED_VOTES = result.resultsOurs;
                    EARNED_VOTES_OFFICIAL = result.resultsOfficials;
                }
            }
        }

        /**
         * Same shape and stamping as RList, but for one candidate's row, which is accepted only
         * when resultsType is 3.
         */
        public static class RCandidate {
            public int KALAM_ID;
            public int DELEGATE_ID;
            public int CANDIDATE_ID;
            public int EARNED_VOTES;
            public int EARNED_VOTES_OFFICIAL;

            /**
             * Example: type 3, key 42, ours 15, officials 14 gives CANDIDATE_ID 42, EARNED_VOTES
             * 15 and EARNED_VOTES_OFFICIAL 14; a type-2 row leaves all three at 0.
             */
            public RCandidate(Result result) {
                Delegate delegate = UserSession.getInstance(QuadatroApplication.getInstance()).getDelegate();
                KALAM_ID = delegate.getKalamId();
                DELEGATE_ID = delegate.getRepresentativeId();
                if (result != null && result.resultsType == 3) {
                    CANDIDATE_ID = result.resultsKey;
                    EARNED_VOTES = result.resultsOurs;
                    EARNED_VOTES_OFFICIAL = result.resultsOfficials;
                }
            }
        }

        /**
         * Folds the kalam-level rows of a whole result list into one payload that holds an ours
         * value and an official value for each of the four counters.
         */
        public static class RKalam {
            public int KALAM_ID;
            public int DELEGATE_ID;

            public int VOTERS;
            public int VOTERS_OFFICIAL;
            public int CANCELLED;
            public int CANCELLED_OFFICIAL;
            public int BLANK;
            public int BLANK_OFFICIAL;
            public int ELECTED;
            public int ELECTED_OFFICIAL;

            /**
             * Rows are matched by resultsKey, not by position, so order matters only when a key
             * repeats, and then the later row wins. Example: rows (type 1, key 1, 300, 305), (type
             * 2, key 9, 50, 50) and (type 1, key 3, 4, 5) give VOTERS 300, VOTERS_OFFICIAL 305,
             * BLANK 4 and BLANK_OFFICIAL 5, leaving the ELECTED and CANCELLED pairs at 0.
             */
            public RKalam(ArrayList<Result> results) {
                Delegate delegate = UserSession.getInstance(QuadatroApplication.getInstance()).getDelegate();
                KALAM_ID = delegate.getKalamId();
                DELEGATE_ID = delegate.getRepresentativeId();

                // Returning here still yields a usable payload: both ids are already set and every
                // count stays 0.
                if (AppUtils.isEmptyList(results))
                    return;

                for (Result result : results) {
                    if (result.resultsType != 1) //not 1 -> not kalam
                        continue;

                    // Keys outside 1 to 4 match no case and are dropped, since the switch has no
                    // default.
                    switch (result.resultsKey) {
                        case 1: //1-voters,2-elected,3-blank,4-cancelled
                            VOTERS = result.resultsOurs;
                            VOTERS_OFFICIAL = result.resultsOfficials;
                            break;
                        case 2:
                            ELECTED = result.resultsOurs;
                            ELECTED_OFFICIAL = result.resultsOfficials;
                            break;
                        case 3:
                            BLANK = result.resultsOurs;
                            BLANK_OFFICIAL = result.resultsOfficials;
                            break;
                        case 4:
                            CANCELLED = result.resultsOurs;
                            CANCELLED_OFFICIAL = result.resultsOfficials;
                            break;
                    }
                }
            }
        }

        //endregion serverModels
    }

    /**
     * Per-elector record for the delegate's kalam, holding the elector number, a withUs flag and a
     * date-time string read from the DateTime key, where Farz uses ADDED_DATE.
     */
    public static class VoteCheck implements IElection {
        /**
         * transient, as is id, so Gson neither writes nor reads them for this class; both live
         * only in memory and change through the constructor or the setters.
         */
        private transient int STATUS;

        private transient int id;

        @SerializedName("KALAM_ID")
        private int kalamId;

        @SerializedName("REPRESENTATIVE_ID")
        private int representativeId;

        @SerializedName("WITH_US")
        private boolean withUs;

        @SerializedName("DateTime")
        private String dateTime;

        @SerializedName("Our_Elector_NB")
        private int ourElectorNb;

        /**
         * Same stamping as Farz: the ids come from the session's delegate, which must be non-null,
         * and because Gson uses this constructor, parsed JSON then overwrites them.
         */
        public VoteCheck() {
            Delegate delegate = UserSession.getInstance(QuadatroApplication.getInstance()).getDelegate();

            kalamId = delegate.getKalamId();
            representativeId = delegate.getRepresentativeId();

            STATUS = 0;
        }

        public String getDateTime() {
            return dateTime;
        }

        public int getId() {
            return id;
        }

        public int getKalamId() {
            return kalamId;
        }

        public int getOurElectorNb() {
            return ourElectorNb;
        }

        public int getRepresentativeId() {
            return representativeId;
        }

        public int getSTATUS() {
            return STATUS;
        }

        @Override
        public String getTableName() {
            return "voteCheck";
        }

        public boolean isWithUs() {
            return withUs;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setKalamId(int kalamId) {
            this.kalamId = kalamId;
        }

        public void setOurElectorNb(int ourElectorNb) {
            this.ourElectorNb = ourElectorNb;
        }

        public void setRepresentativeId(int representativeId) {
            this.representativeId = representativeId;
        }

        public void setSTATUS(int STATUS) {
            this.STATUS = STATUS;
        }

        public void setWithUs(boolean withUs) {
            this.withUs = withUs;
        }

        @Override
        public int getTableId() {
            return 4;
        }
    }

    /**
     * Candidate row whose id comes from the CANDIDATE_ID key and whose electoralListId shares the
     * Electoral_List_ID key with RunningList; it has no constructor, so it reads nothing from the
     * session.
     */
    public static class Candidate implements IElection {

        @SerializedName("CANDIDATE_ID")
        private int id;

        @SerializedName("Electoral_List_ID")
        private int electoralListId;

        @SerializedName("CANDIDATE_FULL_NAME")
        private String candidateFullName;

        @SerializedName("D_Soghra_Name")
        private String dSoghraName;

        /**
         * transient, so it is never parsed from or written to JSON; it stays 0 until
         * setInFarzCount is called.
         */
        private transient int inFarzCount;

        @SerializedName("Makaad_Name")
        private String makaadName;

        public String getCandidateFullName() {
            return candidateFullName;
        }

        public int getElectoralListId() {
            return electoralListId;
        }

        public int getId() {
            return id;
        }

        public int getInFarzCount() {
            return inFarzCount;
        }

        public String getMakaadName() {
            return makaadName;
        }

        @Override
        public String getTableName() {
            return "candidates";
        }

        public String getdSoghraName() {
            return dSoghraName;
        }

        public void setCandidateFullName(String candidateFullName) {
            this.candidateFullName = candidateFullName;
        }

        public void setElectoralListId(int electoralListId) {
            this.electoralListId = electoralListId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setInFarzCount(int inFarzCount) {
            this.inFarzCount = inFarzCount;
        }

        public void setMakaadName(String makaadName) {
            this.makaadName = makaadName;
        }

        public void setdSoghraName(String dSoghraName) {
            this.dSoghraName = dSoghraName;
        }

        @Override
        public int getTableId() {
            return 3;
        }
    }

    /**
     * Electoral list whose IElection id is the Electoral_List_ID value itself, so getId and setId
     * read and write electoralListId rather than a separate field.
     */
    public static class RunningList implements IElection {
        @SerializedName("Electoral_List_ID")
        private int electoralListId;

        @SerializedName("Electoral_List_Name")
        private String electoralListName;

        @SerializedName("Electoral_List_Color_Code")
        private String electoralListColorCode;

        /**
         * Both counters are transient, so Gson never fills or writes them; they stay 0 until their
         * setters run, and nothing here relates one to the other.
         */
        private transient int inFarzCount;

        private transient int inFarzCountWithoutTafdili;

        public String getElectoralListColorCode() {
            return electoralListColorCode;
        }

        public String getElectoralListName() {
            return electoralListName;
        }

        public int getId() {
            return electoralListId;
        }

        public int getInFarzCount() {
            return inFarzCount;
        }

        public int getInFarzCountWithoutTafdili() {
            return inFarzCountWithoutTafdili;
        }

        @Override
        public String getTableName() {
            return "runningLists";
        }

        public void setElectoralListColorCode(String electoralListColorCode) {
            this.electoralListColorCode = electoralListColorCode;
        }

        public void setElectoralListName(String electoralListName) {
            this.electoralListName = electoralListName;
        }

        public void setId(int id) {
            this.electoralListId = id;
        }

        @Override
        public int getTableId() {
            return 2;
        }

        public void setInFarzCount(int inFarzCount) {
            this.inFarzCount = inFarzCount;
        }

        public void setInFarzCountWithoutTafdili(int inFarzCountWithoutTafdili) {
            this.inFarzCountWithoutTafdili = inFarzCountWithoutTafdili;
        }
    }

    /**
     * Voter row with personal details under upper-case keys; id and voted have no annotation and
     * are not transient, so Gson maps them under the keys id and voted.
     */
    public static class Voter implements IElection {
        @SerializedName("KALAM_ID")
        private int kalamId;

        @SerializedName("Our_Elector_NB")
        private int ourElectorNb;

        private int id;

        @SerializedName("FullName")
        private String fullName;

        @SerializedName("MOTHER_NAME")
        private String motherName;

        @SerializedName("MAZHAB_NAME")
        private String mazhabName;

        @SerializedName("TAIFA_NAME")
        private String taifaName;

        @SerializedName("SIGIL_NB")
        private String sigilNb;

        @SerializedName("GENDER_NAME")
        private String genderName;

        @SerializedName("BIRTHDATE")
        private String birthdate;

        @SerializedName("WITH_US")
        private boolean withUs;

        private boolean voted;

        public String getBirthdate() {
            return birthdate;
        }

        public String getFullName() {
            return fullName;
        }

        public String getGenderName() {
            return genderName;
        }

        public int getId() {
            return id;
        }

        public int getKalamId() {
            return kalamId;
        }

        public String getMazhabName() {
            return mazhabName;
        }

        public String getMotherName() {
            return motherName;
        }

        public int getOurElectorNb() {
            return ourElectorNb;
        }

        public String getSigilNb() {
            return sigilNb;
        }

        @Override
        public String getTableName() {
            return "voters";
        }

        public String getTaifaName() {
            return taifaName;
        }

        public boolean isVoted() {
            return voted;
        }

        public boolean isWithUs() {
            return withUs;
        }

        public void setBirthdate(String birthdate) {
            this.birthdate = birthdate;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public void setGenderName(String genderName) {
            this.genderName = genderName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setKalamId(int kalamId) {
            this.kalamId = kalamId;
        }

        public void setMazhabName(String mazhabName) {
            this.mazhabName = mazhabName;
        }

        public void setMotherName(String motherName) {
            this.motherName = motherName;
        }

        public void setOurElectorNb(int ourElectorNb) {
            this.ourElectorNb = ourElectorNb;
        }

        public void setSigilNb(String sigilNb) {
            this.sigilNb = sigilNb;
        }

        public void setTaifaName(String taifaName) {
            this.taifaName = taifaName;
        }

        public void setVoted(boolean voted) {
            this.voted = voted;
        }

        public void setWithUs(boolean withUs) {
            this.withUs = withUs;
        }

        @Override
        public int getTableId() {
            return 1;
        }
    }

    /**
     * Source of the kalam and representative ids stamped by every constructor in this file that
     * reads the session; it does not implement IElection.
     */
    public static class Delegate {
        @SerializedName("KALAM_ID")
        private int kalamId;

        @SerializedName("REPRESENTATIVE_ID")
        private int representativeId;

        /**
         * Lower-case key, unlike the other keys of this class; Gson matches key names exactly.
         */
        @SerializedName("representative_name")
        private String representativeName;

        @SerializedName("REPRESENTATIVE_TYPE_ID")
        private int representativeTypeId;

        @SerializedName("MARKAZ_NAME")
        private String markazName;

        @SerializedName("ROOM_NBR")
        private String roomNb;

        @SerializedName("CONTACT_MOBILE")
        private String contactMobile;

        public String getContactMobile() {
            return contactMobile;
        }

        public int getKalamId() {
            return kalamId;
        }

        public String getMarkazName() {
            return markazName;
        }

        public int getRepresentativeId() {
            return representativeId;
        }

        public String getRepresentativeName() {
            return representativeName;
        }

        public int getRepresentativeTypeId() {
            return representativeTypeId;
        }

        public String getRoomNb() {
            return roomNb;
        }

        public void setContactMobile(String contactMobile) {
            this.contactMobile = contactMobile;
        }

        public void setKalamId(int kalamId) {
            this.kalamId = kalamId;
        }

        public void setMarkazName(String markazName) {
            this.markazName = markazName;
        }

        public void setRepresentativeId(int representativeId) {
            this.representativeId = representativeId;
        }

        public void setRepresentativeName(String representativeName) {
            this.representativeName = representativeName;
        }

        public void setRepresentativeTypeId(int representativeTypeId) {
            this.representativeTypeId = representativeTypeId;
        }

        public void setRoomNb(String roomNb) {
            this.roomNb = roomNb;
        }
    }

    /**
     * Common view over the table-backed shapes. Table id and name come as a fixed pair per class:
     * Voter 1 voters, RunningList 2 runningLists, Candidate 3 candidates, VoteCheck 4 voteCheck,
     * Farz 5 farz, Result 6 results.
     */
    public static interface IElection {
        /**
         * For RunningList this is the electoral list id and for Candidate the CANDIDATE_ID value;
         * the other classes keep a separate id field.
         */
        public int getId();

        public int getTableId();

        public String getTableName();
    }

    public static class Tools {
        /**
         * All elements must be of type T: under erasure the cast is unchecked here, so an element
         * of another class fails later, with ClassCastException, where the caller reads it as T.
         * The result is a new list that shares the element references; an empty input gives an
         * empty list, and a null input throws NullPointerException at the loop.
         */
        public static <T> ArrayList<T> toSpecificArray(ArrayList<IElection> list) {
            ArrayList<T> specificList = new ArrayList<>();

            for (IElection i : list)
                specificList.add((T) i);

            return specificList;
        }
    }
}
