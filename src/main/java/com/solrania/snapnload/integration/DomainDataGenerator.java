/*
 * Serves fixed pick-lists of ColumnClass entries for form fields, chosen by a field type string
 * and the form id given at construction, together with a fixed form schema and a view model built
 * from it. searchInputFields builds a type's list on the first request, stores it in the
 * per-instance classes map and answers later requests from that map, and hasPossibleValues,
 * getPossibleValues and getPossibleValuesWithMessage all go through it. observeInputFields writes
 * into the same map, so it changes what searchInputFields returns afterwards for that type. The
 * form id picks the list for every type except ENTITY and child_name, whose stored list ends up
 * the same for any form id.
 */
package com.solrania.snapnload.integration;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.GsonBuilder;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.model.ColumnClass;
import com.solrania.snapnload.ocr.model.FormDataModel;
import com.solrania.snapnload.ocr.model.FormSchemaModel;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DomainKnowledgeInterface from data held in code: every list, the schema and the
 * subtitle are literals, and its only state is the classes cache plus the form id.
 */
public class DomainDataGenerator implements DomainKnowledgeInterface {
    /**
     * The type keys below are matched by the String switch in searchInputFields, which uses
     * equals, so matching is exact and case-sensitive; TYPE_ENTITY is upper case while the rest
     * are lower case, so a request for "entity" in lower case matches no case and gets an empty
     * list.
     */
    private static final String TYPE_MATERIAL  = "material";
    private static final String TYPE_VENDOR  = "vendor";
    private static final String TYPE_CUSTOMER  = "customer";
    private static final String TYPE_VVM_STATUS  = "vvm_status";
    private static final String TYPE_MANUFACTURER  = "manufacturer";
    private static final String TYPE_BATCH_ID  = "batch_id";
    private static final String TYPE_CHILD_NAME  = "child_name";
    private static final String TYPE_ENTITY  = "ENTITY";
    /**
     * Cache from type key to the list served for it; this class only puts into it, from
     * searchInputFields and observeInputFields, and never removes. A HashMap accepts a null key,
     * which observeInputFields can store.
     */
    Map<String, List<ColumnClass>> classes = new HashMap<>();
    /**
     * Set once by the constructor and only compared with equals against literal ids, so a null id
     * matches no branch and leaves only ENTITY and child_name with lists.
     */
    private String formId;

    /**
     * The id is kept as given; no list is built here, as every list is built lazily on its first
     * lookup.
     */
    public DomainDataGenerator(String formId){
        this.formId = formId;
    }

    /**
     * Builds, caches and returns the list for type, given the form id. The result depends only on
     * type and formId: search and filters are never read. The list returned is the cached object,
     * shared by every caller and every later call; Arrays.asList lists are fixed size, so add or
     * remove on them throws UnsupportedOperationException. A type or form id with no list yields
     * an empty list.
     */
    @Override
    public List<ColumnClass> searchInputFields(String type, String search,
                                               Map<String, String> filters) {
        // Only a type with nothing cached reaches the switch, and the null check keeps a null type
        // out of it, where a String switch would throw NullPointerException. Example: the first
        // "material" call with formId "2" stores 14 entries and later calls skip straight to the
        // return; with formId "3" nothing is stored, so each call runs the switch again and
        // returns empty.
        if (!classes.containsKey(type) && type != null) {
            switch (type) {
                // Customer lists exist for form ids "1", "3" and "4"; any other id leaves the type
                // uncached and the method returns an empty list.
                case TYPE_CUSTOMER:
                    // Form "1" stores 25 entries whose second argument mostly adds a suffix to the
                    // first; two entries share the same first argument and differ only in the
                    // second.
                    if ("1".equals(formId)) {
                        classes.put(type, Arrays.asList(
                                new ColumnClass("Baikunthpur", "Baikunthpur PHC"),
                                new ColumnClass("Beeda", "Beeda PHC"),
                                new ColumnClass("Chakghat", "Chakghat CHC"),
                                new ColumnClass("Dabhora", "Dabhora PHC"),
                                new ColumnClass("Devtalab", "Devtalab PHC"),
                                new ColumnClass("Dhera", "Dhera PHC"),
                                new ColumnClass("Gangeo", "Gangeo CHC"),
                                new ColumnClass("Govindgarh", "Govindgarh CHC"),
                                new ColumnClass("Gurh", "Gurh CHC"),
                                new ColumnClass("Hanumana", "Hanumana CHC"),
                                new ColumnClass("Jawa", "Jawa CHC"),
                                new ColumnClass("Lalgaon", "Lalgaon PHC"),
                                new ColumnClass("Mangawan", "Mangawan PHC"),
                                new ColumnClass("Mauganj", "Mauganj CHC"),
                                new ColumnClass("Medical College", "Medical College MC"),
                                new ColumnClass("Naigarhi", "Naigarhi CHC"),
                                new ColumnClass("Pahadi", "Pahadi PHC"),
                                new ColumnClass("Rahat", "Rahat PHC"),
                                new ColumnClass("Raipur", "Raipur"),
                                new ColumnClass("Raipur", "Raipur CHC"),
                                new ColumnClass("Rewa DH", "Rewa DH"),
                                new ColumnClass("Rewa DVS", "Rewa DVS"),
                                new ColumnClass("Simariya", "Simariya CHC"),
                                new ColumnClass("Sirmour", "Sirmour CHC"),
                                new ColumnClass("Teonthar", "Teonthar CHC")
                        ));
                    } else if ("3".equals(formId)) {
                        // Form "3" stores 30 entries, nearly all with equal first and second
                        // arguments; one entry's second argument adds a suffix.
                        classes.put(type, Arrays.asList(
                                new ColumnClass("1100 QUARTERS", "1100 QUARTERS"),
                        new ColumnClass("AIIMS MC", "AIIMS MC"),
                        new ColumnClass("ANAND NAGAR", "ANAND NAGAR"),
                        new ColumnClass("BAGSEVANIYA", "BAGSEVANIYA"),
                        new ColumnClass("BAIRAGARH", "BAIRAGARH"),
                        new ColumnClass("BAIRASIYA", "BAIRASIYA"),
                        new ColumnClass("BARKHEDA", "BARKHEDA"), 		
                        new ColumnClass("GANDHINAGAR", "GANDHINAGAR"),
                        new ColumnClass("GOVINDPURA", "GOVINDPURA"),
                        new ColumnClass("GUNAGA", "GUNAGA"),
                        new ColumnClass("HAMIDIA", "HAMIDIA"),
                        new ColumnClass("IGH HOSP.", "IGH HOSP."),
                        new ColumnClass("JNH HOSP.", "JNH HOSP."),
                        new ColumnClass("JP HOSP.", "JP HOSP."),
                        new ColumnClass("KNK HOSP.", "KNK HOSP."),
                        new ColumnClass("KASTURBA", "KASTURBA"),
                        new ColumnClass("KOLAR", "KOLAR"),
                        new ColumnClass("LADY BHOR", "LADY BHOR"),
                        new ColumnClass("MASTER LAL", "MASTER LAL"),
                        new ColumnClass("MISROD", "MISROD"),
                        new ColumnClass("NASIRABAD", "NASIRABAD"),
                        new ColumnClass("PANCHSHEEL", "PANCHSHEEL"),
                        new ColumnClass("PAHADI", "PAHADI PHC"),
                        new ColumnClass("PEOPLE'S MEDICAL", "PEOPLE'S MEDICAL"),
                        new ColumnClass("PHANDA", "PHANDA"),
                        new ColumnClass("PIPLANI", "PIPLANI"),
                        new ColumnClass("RATIBAD", "RATIBAD"),
                        new ColumnClass("RUKMABAI", "RUKMABAI"),
                        new ColumnClass("RUNAHA", "RUNAHA"),
                        new ColumnClass("SULTANIA", "SULTANIA")
                        ));
                    } else if ("4".equals(formId)) {
                        // Form "4" stores 10 entries with equal first and second arguments.
                        classes.put(type, Arrays.asList(
                                new ColumnClass("Achrol", "Achrol"),	
                                new ColumnClass("Arniya", "Arniya"),
                                new ColumnClass("Bagwada", "Bagwada"),
                                new ColumnClass("Beelpura", "Beelpura"),
                                new ColumnClass("Chandawas", "Chandawas"),
                                new ColumnClass("Deokhera", "Deokhera"),	
                                new ColumnClass("Gomana", "Gomana"),
                                new ColumnClass("Jivanpura", "Jivanpura"),
                                new ColumnClass("Jodhpuriya", "Jodhpuriya"),
                                new ColumnClass("Karunda", "Karunda")

                        ));
                    }
                    // The break keeps the customer case from running into the material case below.
                    break;

                // Material lists exist for form ids "1", "2", "5" and "6", each stored in the
                // order written.
                case TYPE_MATERIAL:
                    if ("1".equals(formId)) {
                        // Form "1" stores 37 entries where the second argument is the first plus a
                        // unit in parentheses; for example the first argument "BCG" pairs with
                        // "BCG (dose)".
                        classes.put(type, Arrays.asList(
                                new ColumnClass("BCG", "BCG (dose)"),
                                new ColumnClass("BCG diluent", "BCG diluent (dose)"),
                                new ColumnClass("bOPV", "bOPV (dose)"),
                                new ColumnClass("bOPV CAMPAIGN", "bOPV CAMPAIGN (dose)"),
                                new ColumnClass("bOPV dropper", "bOPV dropper (piece)"),
                                new ColumnClass("bOPV dropper CAMPAIGN", "bOPV dropper CAMPAIGN (piece)"),
                                new ColumnClass("DPT", "DPT (dose)"),
                                new ColumnClass("fIPV", "fIPV (dose)"),
                                new ColumnClass("Hepatitis B", "Hepatitis B (dose)"),
                                new ColumnClass("JE", "JE (dose)"),
                                new ColumnClass("JE CAMPAIGN", "JE CAMPAIGN (dose)"),
                                new ColumnClass("JE diluent", "JE diluent (dose)"),
                                new ColumnClass("JE diluent CAMPAIGN", "JE diluent CAMPAIGN (dose)"),
                                new ColumnClass("Measles", "Measles (dose)"),
                                new ColumnClass("Measles CAMPAIGN", "Measles CAMPAIGN (dose)"),
                                new ColumnClass("Measles diluent", "Measles diluent (dose)"),
                                new ColumnClass("Measles diluent CAMPAIGN", "Measles diluent CAMPAIGN (dose)"),
                                new ColumnClass("MR", "MR (dose)"),
                                new ColumnClass("MR CAMPAIGN", "MR CAMPAIGN (dose)"),
                                new ColumnClass("MR diluent", "MR diluent (dose)"),
                                new ColumnClass("MR diluent CAMPAIGN", "MR diluent CAMPAIGN (dose)"),
                                new ColumnClass("OPEN bOPV", "OPEN bOPV (vial)"),
                                new ColumnClass("OPEN bOPV CAMPAIGN", "OPEN bOPV CAMPAIGN (vial)"),
                                new ColumnClass("OPEN DPT", "OPEN DPT (vial)"),
                                new ColumnClass("OPEN fIPV", "OPEN fIPV (vial)"),
                                new ColumnClass("OPEN Hepatitis B", "OPEN Hepatitis B (vial)"),
                                new ColumnClass("OPEN PCV", "OPEN PCV (vial)"),
                                new ColumnClass("OPEN Pentavalent", "OPEN Pentavalent (vial)"),
                                new ColumnClass("OPEN TT", "OPEN TT (vial)"),
                                new ColumnClass("PCV", "PCV (dose)"),
                                new ColumnClass("Pentavalent", "Pentavalent (dose)"),
                                new ColumnClass("RVV", "RVV (dose)"),
                                new ColumnClass("RVV dropper", "RVV dropper (piece)"),
                                new ColumnClass("Syringe 0.1 ml", "Syringe 0.1 ml (pieces)"),
                                new ColumnClass("Syringe 0.5 ml", "Syringe 0.5 ml (pieces)"),
                                new ColumnClass("Syringe 5 ml", "Syringe 5 ml (pieces)"),
                                new ColumnClass("TT", "TT (dose)")
                        ));
                    } else if ("2".equals(formId)) {
                        // Form "2" stores 14 entries whose two arguments are equal.
                        classes.put(type, Arrays.asList(
                                new ColumnClass("BCG VACINE", "BCG VACINE"),
                                new ColumnClass("BCG DILUENT", "BCG DILUENT"),
                                new ColumnClass("DPT/QUAD/PENTA (DPT)", "DPT/QUAD/PENTA (DPT)"),
                                new ColumnClass("POLIO VACCINE (OPV)", "POLIO VACCINE (OPV)"),
                                new ColumnClass("POLIO DROPERS", "POLIO DROPERS"),
                                new ColumnClass("TETANUS TOXOID (TT)", "TETANUS TOXOID (TT)"),
                                new ColumnClass("PNEUMOCCOCAL (PCV-10)", "PNEUMOCCOCAL (PCV-10)"),
                                new ColumnClass("ROTA VIRUS VACCINE", "ROTA VIRUS VACCINE"),
                                new ColumnClass("SAFETY BOXES", "SAFETY BOXES"),
                                new ColumnClass("AUTO DISABLE 5YR. 0.5 mls", "AUTO DISABLE 5YR. 0.5 mls"),
                                new ColumnClass("DISABLE SYRINGES 5mls", "DISABLE SYRINGES 5mls"),
                                new ColumnClass("DISPOSABLE SYRINGES 2mls", "DISPOSABLE SYRINGES 2mls"),
                                new ColumnClass("MEASLES", "MEASLES"),
                                new ColumnClass("MEASLES DILUENT", "MEASLES DILUENT")
                        ));
                    } else if ("5".equals(formId)) {
                        // Form "5" stores 21 entries whose two arguments are equal, each a full
                        // item description.
                        classes.put(type, Arrays.asList(
                                new ColumnClass("Ethinylestr. 0.03 mg / Levonorgestrel 0.15 mg, plaq. 28 tab.", "Ethinylestr. 0.03 mg / Levonorgestrel 0.15 mg, plaq. 28 tab."),	
                                new ColumnClass("Ferrous Sulfate, 200 mg, tab.", "Ferrous Sulfate, 200 mg, tab."),	
                                new ColumnClass("Ferrous Sulfate, 150 mg / folic acid 0.4 mg. tab", "Ferrous Sulfate, 150 mg / folic acid 0.4 mg. tab"),
                                new ColumnClass("Folic acid, 5mg, tab.", "Folic acid, 5mg, tab."),			
                                new ColumnClass("Levonorgestrel 0.15 mg, tab.", "Levonorgestrel 0.15 mg, tab."),
                                new ColumnClass("Mebendazole, 500 mg, tab.", "Mebendazole, 500 mg, tab."),
                                new ColumnClass("Metronidazole, 250 mg, tab.", "Metronidazole, 250 mg, tab."),
                                new ColumnClass("Misoprostol, 200 mg, tab.", "Misoprostol, 200 mg, tab."),
                                new ColumnClass("Thiamine (vit. B1), 10 mg, tab.", "Thiamine (vit. B1), 10 mg, tab."),
                                new ColumnClass("Thiamine (vit. B1), 50 mg, tab.", "Thiamine (vit. B1), 50 mg, tab."),
                                new ColumnClass("Ampicillin, 500 mg, powder, vial.", "Ampicillin, 500 mg, powder, vial."),
                                new ColumnClass("Calcium gluconate, 100 mg/ml, 10 ml, amp.", "Calcium gluconate, 100 mg/ml, 10 ml, amp."),
                                new ColumnClass("Gentamicin, 40 mg/ml, 2 ml, amp.", "Gentamicin, 40 mg/ml, 2 ml, amp."),
                                new ColumnClass("Lidocaine, 2%, 20 ml, amp.", "Lidocaine, 2%, 20 ml, amp."),
                                new ColumnClass("Magnesium sulfate, 0.5 g/ml, 10ml, vial.", "Magnesium sulfate, 0.5 g/ml, 10ml, vial."),
                                new ColumnClass("Medroxyprogesterone acetate, 150 mg, 1 ml, vial", "Medroxyprogesterone acetate, 150 mg, 1 ml, vial"),
                                new ColumnClass("Oxytocin, 10 IU/ml, 1ml, amp.", "Oxytocin, 10 IU/ml, 1ml, amp."),
                                new ColumnClass("Water for injection, 10 ml, amp.", "Water for injection, 10 ml, amp."),
                                new ColumnClass("Ringer's lactate, 500 ml, bot.", "Ringer's lactate, 500 ml, bot."),
                                new ColumnClass("Sodium chloride (NaCl), 0.9%, 1000 ml, bot.", "Sodium chloride (NaCl), 0.9%, 1000 ml, bot."),
                                new ColumnClass("Sodium chloride (NaCl), 0.9%, 500 ml, bot.", "Sodium chloride (NaCl), 0.9%, 500 ml, bot.")

                                ));
                    } else if ("6".equals(formId)) {
                        // Form "6" stores 13 entries whose two arguments are equal.
                        classes.put(type, Arrays.asList(
                                new ColumnClass("Pregnancy test, UCG/HCG, urine, strip.", "Pregnancy test, UCG/HCG, urine, strip."),
                                new ColumnClass("Test, Syphilis, ser/pl/wb, test.", "Test, Syphilis, ser/pl/wb, test."),
                                new ColumnClass("Urine test, glucose, blood, protein, pH, strip.", "Urine test, glucose, blood, protein, pH, strip."),
                                new ColumnClass("Clean delivery kit.", "Clean delivery kit."),
                                new ColumnClass("Condom, male, lubricated, latex", "Condom, male, lubricated, latex"),
                                new ColumnClass("Glove, examination, latex, non sterile.", "Glove, examination, latex, non sterile."),
                                new ColumnClass("Gloves, surgical, latex, sterile, pair.", "Gloves, surgical, latex, sterile, pair."),
                                new ColumnClass("Haemoglobin Color Scale.", "Haemoglobin Color Scale."),
                                new ColumnClass("Infusion set, 'Y', Luer lock, air inlet, sterile", "Infusion set, 'Y', Luer lock, air inlet, sterile"),
                                new ColumnClass("Syringe 1 ml", "Syringe 1 ml"),
                                new ColumnClass("Syringe 3 ml", "Syringe 3 ml"),
                                new ColumnClass("Syringe 5 ml", "Syringe 5 ml"),
                                new ColumnClass("Syringe 10 ml", "Syringe 10 ml")

                        ));
                    }
                    // Ends the material case; an unmatched form id falls to here without storing
                    // anything.
                    break;
                // Vendor values exist only for form "3"; any other id gives an empty list.
                case TYPE_VENDOR:
                    if ("3".equals(formId)) {
                        // Stores 28 entries with equal first and second arguments, in the order
                        // written.
                        classes.put(type, Arrays.asList(
                                new ColumnClass("BCG GUINDY", "BCG GUINDY"),
                                new ColumnClass("BE LTD HYD", "BE LTD HYD"),
                                new ColumnClass("BHARAT BIO.", "BHARAT BIO."),
                                new ColumnClass("BHARAT IMMUN.", "BHARAT IMMUN."),
                                new ColumnClass("BIOLOGICAL E", "BIOLOGICAL E"),
                                new ColumnClass("CRI KASAULI", "CRI KASAULI"),
                                new ColumnClass("CADILA", "CADILA"),
                                new ColumnClass("CHENGDU", "CHENGDU"),
                                new ColumnClass("GMSD CHENNAI", "GMSD CHENNAI"),
                                new ColumnClass("GMSD KARNAL", "GMSD KARNAL"),
                                new ColumnClass("GMSD KOLKATA", "GMSD KOLKATA"),
                                new ColumnClass("GMSD MUMBAI", "GMSD MUMBAI"),
                                new ColumnClass("GLAXOSMITH.", "GLAXOSMITH."),
                                new ColumnClass("GREEN SIGNAL", "GREEN SIGNAL"),
                                new ColumnClass("HLL LIFE CARE", "HLL LIFE CARE"),
                                new ColumnClass("HAFFKINE BIO.", "HAFFKINE BIO."),
                                new ColumnClass("INDIAN IMMUN.", "INDIAN IMMUN."),
                                new ColumnClass("MSD", "MSD"),
                                new ColumnClass("NOVARTIS HEALTH.", "NOVARTIS HEALTH."),
                                new ColumnClass("NOVARTIS VACC.", "NOVARTIS VACC."),
                                new ColumnClass("PANACEA", "PANACEA"),
                                new ColumnClass("PASTEUR", "PASTEUR"),
                                new ColumnClass("PFIZER", "PFIZER"),
                                new ColumnClass("SANOFI", "SANOFI"),
                                new ColumnClass("SANOFI", "SANOFI"),
                                new ColumnClass("SERUM INST.", "SERUM INST."),
                                new ColumnClass("SHANTHA", "SHANTHA"),
                                new ColumnClass("WOCKHARDT", "WOCKHARDT")
                        ));
                    }
                    break;
                // Batch ids exist only for form "3"; 14 entries, both arguments equal.
                case TYPE_BATCH_ID:
                    if ("3".equals(formId)) {
                        classes.put(type, Arrays.asList(
                                new ColumnClass("GSV122", "GSV122"),
                                new ColumnClass("037D710", "037D710"),
                                new ColumnClass("037D6253", "037D6253"),
                                new ColumnClass("GSV122/17", "GSV122/17"),
                                new ColumnClass("GSV005/17", "GSV005/17"),
                                new ColumnClass("048E8160", "048E8160"),
                                new ColumnClass("ABC100/1", "ABC100/1"),
                                new ColumnClass("BSG051/17", "BSG051/17"),
                                new ColumnClass("1240ET", "1240ET"),
                                new ColumnClass("XYZ03/17", "XYZ03/17"),
                                new ColumnClass("PTO151/18", "PTO151/18"),
                                new ColumnClass("141871F", "141871F"),
                                new ColumnClass("1F1E1G01", "1F1E1G01"),
                                new ColumnClass("I1F040", "I1F040")
                        ));
                    }
                    break;
                // VVM status values exist only for form "3"; 10 entries, both arguments equal,
                // kept in the order written.
                case TYPE_VVM_STATUS:
                    if ("3".equals(formId)) {
                        classes.put(type, Arrays.asList(
                                new ColumnClass("VVM USABLE", "VVM USABLE"),
                                new ColumnClass("VVM UNUSABLE", "VVM UNUSABLE"),
                                new ColumnClass("VVM 1", "VVM 1"),
                                new ColumnClass("VVM 2", "VVM 2"),
                                new ColumnClass("VVM 3", "VVM 3"),
                                new ColumnClass("VVM A", "VVM A"),
                                new ColumnClass("VVM B", "VVM B"),
                                new ColumnClass("VVM C", "VVM C"),
                                new ColumnClass("2", "2"),
                                new ColumnClass("A", "A")

                        ));
                    }
                    break;
                // Manufacturer lists exist for forms "1" and "3"; form "1" gets 3 entries.
                case TYPE_MANUFACTURER:
                    if ("1".equals(formId)) {
                        classes.put(type, Arrays.asList(
                                new ColumnClass("SII", "SII"),
                                new ColumnClass("HLL", "HLL"),
                                new ColumnClass("BE Ltd.", "BE Ltd.")));
                    } else if ("3".equals(formId)) {
                        // Form "3" stores 27 entries with the same names as the vendor list for
                        // form "3", except that the first two are in swapped order and the vendor
                        // list has one extra entry.
                        classes.put(type, Arrays.asList(
                                new ColumnClass("BE LTD HYD", "BE LTD HYD"),
                                new ColumnClass("BCG GUINDY", "BCG GUINDY"),
                                new ColumnClass("BHARAT BIO.", "BHARAT BIO."),
                                new ColumnClass("BHARAT IMMUN.", "BHARAT IMMUN."),
                                new ColumnClass("BIOLOGICAL E", "BIOLOGICAL E"),
                                new ColumnClass("CRI KASAULI", "CRI KASAULI"),
                                new ColumnClass("CADILA", "CADILA"),
                                new ColumnClass("CHENGDU", "CHENGDU"),
                                new ColumnClass("GMSD CHENNAI", "GMSD CHENNAI"),
                                new ColumnClass("GMSD KARNAL", "GMSD KARNAL"),
                                new ColumnClass("GMSD KOLKATA", "GMSD KOLKATA"),
                                new ColumnClass("GMSD MUMBAI", "GMSD MUMBAI"),
                                new ColumnClass("GLAXOSMITH.", "GLAXOSMITH."),
                                new ColumnClass("GREEN SIGNAL", "GREEN SIGNAL"),
                                new ColumnClass("HLL LIFE CARE", "HLL LIFE CARE"),
                                new ColumnClass("HAFFKINE BIO.", "HAFFKINE BIO."),
                                new ColumnClass("INDIAN IMMUN.", "INDIAN IMMUN."),
                                new ColumnClass("MSD", "MSD"),
                                new ColumnClass("NOVARTIS HEALTH.", "NOVARTIS HEALTH."),
                                new ColumnClass("NOVARTIS VACC.", "NOVARTIS VACC."),
                                new ColumnClass("PANACEA", "PANACEA"),
                                new ColumnClass("PASTEUR", "PASTEUR"),
                                new ColumnClass("PFIZER", "PFIZER"),
                                new ColumnClass("SANOFI", "SANOFI"),
                                new ColumnClass("SERUM INST.", "SERUM INST."),
                                new ColumnClass("SHANTHA", "SHANTHA"),
                                new ColumnClass("WOCKHARDT", "WOCKHARDT")
                        ));
                    }
                    break;
                // For form "8" a ten-entry list is stored here, then control runs on into the
                // ENTITY case, whose put replaces it at once with a list of the same ten entries
                // in the same order.
                case TYPE_CHILD_NAME:
                    if ("8".equals(formId)) {
                        classes.put(type, Arrays.asList(
                                new ColumnClass("LAXMI", "LAXMI"),
                                new ColumnClass("DURGA", "DURGA"),
                                new ColumnClass("RAM", "RAM"),
                                new ColumnClass("KISHAN", "KISHAN"),
                                new ColumnClass("LAKHAN", "LAKHAN"),
                                new ColumnClass("GANESH", "GANESH"),
                                new ColumnClass("VISHNU", "VISHNU"),
                                new ColumnClass("SHIVA", "SHIVA"),
                                new ColumnClass("MARUTI", "MARUTI"),
                                new ColumnClass("MOHAN", "MOHAN")

                        ));
                    }
                    // falls through: child names always get the sample name list
                case TYPE_ENTITY:
                    // Runs for ENTITY and for child_name whatever the form id, so both types
                    // always get the same ten entries and hasPossibleValues is true for them.
                    classes.put(type, Arrays.asList(
                            new ColumnClass("LAXMI", "LAXMI"),
                            new ColumnClass("DURGA", "DURGA"),
                            new ColumnClass("RAM", "RAM"),
                            new ColumnClass("KISHAN", "KISHAN"),
                            new ColumnClass("LAKHAN", "LAKHAN"),
                            new ColumnClass("GANESH", "GANESH"),
                            new ColumnClass("VISHNU", "VISHNU"),
                            new ColumnClass("SHIVA", "SHIVA"),
                            new ColumnClass("MARUTI", "MARUTI"),
                            new ColumnClass("MOHAN", "MOHAN")

                    ));
                    // Without this break the ENTITY case would run on into default, which does
                    // nothing anyway.
                    break;
                // An unknown type stores nothing, so every later call for it runs the switch again
                // and returns an empty list.
                default:
                    break;
            }
        }
        // A stored list is returned as the same object each time; otherwise the shared immutable
        // empty list from Collections is returned, so callers must not add to the result in either
        // case.
        return classes.get(type)!=null ? classes.get(type): Collections.emptyList();
    }

    /**
     * True when searchInputFields yields at least one entry; for example "vendor" with formId "1"
     * gives false, and "ENTITY" gives true for any form id. Calling it also fills the cache for
     * that type as a side effect.
     */
    @Override
    public boolean hasPossibleValues(String fieldType) {
        // Passing null for search and filters is safe here, since searchInputFields never reads
        // them.
        List<ColumnClass> res = searchInputFields(fieldType, null, null);
        return res != null && !res.isEmpty() ? true : false;
    }

    /**
     * The whole list searchInputFields has for the type; empty for an unknown type.
     */
    @Override
    public List<ColumnClass> getPossibleValues(String fieldType) {
        // Returns the cached list object itself, so every caller of this method and of
        // searchInputFields sees one shared instance.
        return searchInputFields(fieldType, null, null);
    }

    /**
     * Gives exactly the same list as getPossibleValues, by delegation; no message is added to it.
     */
    @Override
    public List<ColumnClass> getPossibleValuesWithMessage(String fieldType) {
        return getPossibleValues(fieldType);
    }

    /**
     * For any type, stores the fixed ten-entry list under that key, replacing whatever was cached,
     * then wraps it in a new LiveData. Example: after observeInputFields("material"),
     * searchInputFields("material") returns these ten entries whatever the form id, because the
     * containsKey guard now skips the switch.
     */
    @Override
    public MutableLiveData<List<ColumnClass>> observeInputFields(String type) {
        classes.put(type, Arrays.asList(
                new ColumnClass("LAXMI", "LAXMI"),
                new ColumnClass("DURGA", "DURGA"),
                new ColumnClass("RAM", "RAM"),
                new ColumnClass("KISHAN", "KISHAN"),
                new ColumnClass("LAKHAN", "LAKHAN"),
                new ColumnClass("GANESH", "GANESH"),
                new ColumnClass("VISHNU", "VISHNU"),
                new ColumnClass("SHIVA", "SHIVA"),
                new ColumnClass("MARUTI", "MARUTI"),
                new ColumnClass("MOHAN", "MOHAN")

        ));
        // Each call makes a new holder that no other code keeps, so later changes to classes are
        // never pushed to its observers.
        MutableLiveData<List<ColumnClass>> mutableLiveData = new MutableLiveData<>();
        // LiveData.setValue must run on the main thread and throws IllegalStateException
        // elsewhere, so this method has the same requirement.
        mutableLiveData.setValue(classes.get(type));
        return mutableLiveData;
    }

    @Override
    public String getToolbarSubtitle() {
        // One fixed subtitle, the same for every form id.
        return "Immunisation";
    }

    @Override
    public void fetchInputFields(String type, String name) {

    }

    /**
     * Builds the view model from a freshly parsed schema on each call, so no two view models share
     * one schema object.
     */
    @Override
    public FormViewModel mockFormViewModel() {
        // Thirteen constructor arguments: the name, the schema, two zero ints and a false, with
        // null for the rest.
        return new FormViewModel("Tally Sheet", getFormSchema(), null, null, null, 0, 0, null, null, false, null, null,null);
    }


    @Override
    public void log(String s, String message) {

    }

    @Override
    public Picasso initializePicasso() {
        return null;
    }

    /**
     * Ignores formId and appends key unchanged to a fixed base address; a null key becomes the
     * text "null" through string concatenation.
     */
    @Override
    public String getProofURL(String formId, String key) {
        return "https://forms.example/api/covid19bmw/forms/submissions/3805/media/" + key;
    }

    @Override
    public int getProofSubmissionStatus(String s) {
        // Returns 0 for any argument.
        return 0;
    }

    @Override
    public void refreshProofUpload(String s) {

    }

    /**
     * Parses the same JSON literal with a new Gson on each call, returning a new FormSchemaModel
     * every time. The schema has two sections, each with one DATE field and one ENTITY field, and
     * a single page whose table declares 26 rows, a sticky first column with 26 fixed values, and
     * a scannable NUMBER column.
     */
    private FormSchemaModel getFormSchema() {
        // Gson maps JSON keys to FormSchemaModel fields by name; keys with no matching field are
        // skipped and fields with no key keep their defaults. The ENTITY dataType in this JSON is
        // the same string as TYPE_ENTITY, the key that searchInputFields answers with its
        // ten-entry list.
        return new GsonBuilder().create().fromJson("{\"id\":\"2dd91b22-1e4d-45c1-bf34-d5ec9de70083\",\"name\":\"Tally Sheet\",\"createdOn\":null,\"updatedOn\":\"2020-05-07T09:37:23.932Z\",\"inputFields\":[{\"key\":\"session_date\",\"name\":\"Session date\",\"description\":\"Session date description\",\"dataType\":\"DATE\",\"type\":\"BASIC\",\"actions\":null,\"params\":null,\"validations\":null,\"displayCondition\":null},{\"key\":\"entity\",\"name\":\"Store\",\"description\":\"Demand forecasts are forward looking and provide an estimation of demand for the next planning periods. Typically, a forecasting service triangulates data from multiple sources (consumption data, population data, input from supply chain planners, etc.) to generate the demand forecasts. The forecasted demand in turn is a key input parameter to inventory control models.\",\"dataType\":\"ENTITY\",\"type\":\"BASIC\",\"actions\":null,\"params\":null,\"validations\":null,\"displayCondition\":null},{\"key\":\"session_date2\",\"name\":\"Session date 2\",\"description\":\"Session date description\",\"dataType\":\"DATE\",\"type\":\"BASIC\",\"actions\":null,\"params\":null,\"validations\":null,\"displayCondition\":null},{\"key\":\"entity2\",\"name\":\"Store 2\",\"description\":\"Demand forecasts are forward looking and provide an estimation of demand for the next planning periods. Typically, a forecasting service triangulates data from multiple sources (consumption data, population data, input from supply chain planners, etc.) to generate the demand forecasts. The forecasted demand in turn is a key input parameter to inventory control models.\",\"dataType\":\"ENTITY\",\"type\":\"BASIC\",\"actions\":null,\"params\":null,\"validations\":null,\"displayCondition\":null}],\"sections\":[{\"title\":\"Section One Title\",\"subTitle\":\"A long a useless section one information text\",\"fields\":[\"session_date\",\"entity\"]},{\"title\":\"Section Two Title\",\"subTitle\":\"A long a useless section two information text\",\"fields\":[\"session_date2\",\"entity2\"]}],\"pages\":[{\"index\":0,\"actions\":null,\"tableDefinition\":{\"numberOfRows\":26,\"title\":\"Table Title\",\"subTitle\":\"I am a redundantly long table information text\",\"columnDefinitions\":[{\"id\":\"vaccine_dose\",\"index\":0,\"dataType\":\"DATASET/VACCINE_DOSE\",\"name\":\"Vaccine dose\",\"sticky\":true,\"scan\":false,\"optional\":false,\"autoFillConfig\":null,\"values\":[{\"value\":\"1\",\"displayField\":\"TT PW 1\"},{\"value\":\"2\",\"displayField\":\"TT PW 2\"},{\"value\":\"3\",\"displayField\":\"TT PW B\"},{\"value\":\"4\",\"displayField\":\"BCG\"},{\"value\":\"5\",\"displayField\":\"OPV 0\"},{\"value\":\"6\",\"displayField\":\"OPV 1\"},{\"value\":\"7\",\"displayField\":\"OPV 2\"},{\"value\":\"8\",\"displayField\":\"OPV 3\"},{\"value\":\"9\",\"displayField\":\"OPV B (Booster)\"},{\"value\":\"10\",\"displayField\":\"DPT 1\"},{\"value\":\"11\",\"displayField\":\"DPT 2\"},{\"value\":\"12\",\"displayField\":\"DPT 3\"},{\"value\":\"13\",\"displayField\":\"DPT B (Booster)\"},{\"value\":\"14\",\"displayField\":\"DPT 5yr\"},{\"value\":\"15\",\"displayField\":\"Pentavalent BD (Birth dose)\"},{\"value\":\"16\",\"displayField\":\"Pentavalent 1\"},{\"value\":\"17\",\"displayField\":\"Pentavalent 2\"},{\"value\":\"18\",\"displayField\":\"Pentavalent 3\"},{\"value\":\"19\",\"displayField\":\"MR 1\"},{\"value\":\"20\",\"displayField\":\"MR 2\"},{\"value\":\"21\",\"displayField\":\"JE 1\"},{\"value\":\"22\",\"displayField\":\"JE 2\"},{\"value\":\"23\",\"displayField\":\"TT 10yr\"},{\"value\":\"24\",\"displayField\":\"TT 16yr\"},{\"value\":\"25\",\"displayField\":\"Vitamin A 1st\"},{\"value\":\"26\",\"displayField\":\"Vitamin A 2nd to 9th\"}],\"actions\":[],\"validations\":null},{\"id\":\"number_immunised\",\"index\":1,\"dataType\":\"NUMBER\",\"name\":\"Number immunised\",\"sticky\":false,\"scan\":true,\"optional\":false,\"autoFillConfig\":null,\"values\":null,\"actions\":[],\"validations\":null}]},\"ocrMetaData\":{\"orientation\":\"\",\"numberOfLinesToIgnoreFromBottom\":0,\"fractionOfFormToIgnoreFromBottom\":0,\"fractionOfFormToIgnoreFromRight\":0,\"rowsToIgnore\":null}}]}", FormSchemaModel.class);
    }

    private FormDataModel getDataModel() {
        // Parses a fixed JSON record into FormDataModel with a new Gson on each call: a map of
        // input values keyed by field key, each with a value and a display field, an empty pages
        // list and two media entries.
        return new GsonBuilder().create().fromJson("{\"id\":\"07e39376-a06d-4142-9651-e364f32f9e99\",\"time\":null,\"inputValues\":{\"wasteweigh1\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"facilitycircular1\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"cleaningstaffexclusive\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"innersidesbincovid1\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"cbwtfworkersgoggle\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"staffcpcbwaste1\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"recordbmwcovid1\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"doublelayerdyellowbags\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"storageroomcovidwaste\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"cbwtfworkersglove\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"operatorsantizeworkers\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"redyellowbin\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"cbwtfvanwaste2\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"barcodewaste1\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"cbwtfvanwaste1\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"wasteweigh2\":{\"value\":\"62\",\"displayField\":\"62\"},\"binslabelcovid\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"yellowdustbin1\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"ppeworkershandlers\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"cbwtfworkersshield\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"trainedsafeuse\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"washingprovisions\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"bmwposters2\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"personcircular\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"cbwtfworkersapron\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"wasterulesbmw2018\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"cbwtfworkersmask\":{\"value\":\"YES\",\"displayField\":\"Yes\"},\"entity\":{\"value\":\"1354092\",\"displayField\":\"GMSD Chennai\"},\"bmwposters1\":{\"value\":\"YES\",\"displayField\":\"Yes\"}},\"pages\":[],\"media\":[{\"id\":\"5eb9075ffe4b6800085891f8\",\"type\":null,\"name\":null},{\"id\":\"5eb9075efe4b6800085891f6\",\"type\":null,\"name\":null}]}", FormDataModel.class);
    }


}
