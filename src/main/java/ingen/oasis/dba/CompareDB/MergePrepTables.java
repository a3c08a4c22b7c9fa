/*
 * Names, per table, the columns the merge spreadsheet shows. The table name is matched upper-cased
 * against a fixed set, and any other table gets null, which MergePrep reads as leaving the table
 * out.
 */
package ingen.oasis.dba.CompareDB;

import norian.sql.parser.definition.TableDefinition;
import norian.util.NString;

public class MergePrepTables {

    public static String getSelectListString(TableDefinition td) {
        // The comma-joined list becomes the SELECT column list in MergePrep.getSelect.
        return NString.getCommaSeperated(getSelectList(td));
    }

    public static String[] getSelectList(TableDefinition td) {
        // Null stays for unlisted tables; XLSLocation iterates the result without a check, so only
        // tables with a list may reach it.
        String[] astr = null;
        switch(td.getTableName().toUpperCase()) {
            case "CHSC_MANUFACTURERS":
                String[] astrManufacturers = {"ManufacturerName", "Active"};
                astr = astrManufacturers;
            break;
            case "CHSC_DISTRIBUTORS":
                String[] astrDistributors = {"DistributorName", "SoldCity", "SoldState", "Active"};
                astr = astrDistributors;
            break;
            case "CHSC_ACCOUNT":
                String[] astrAccount = {"Description", "Active"};
                astr = astrAccount;
            break;
            case "CHSC_CARRIER":
                String[] astrCarrier = {"SCAC", "CarrierName"};
                astr = astrCarrier;
            break;
            case "CHSC_PROJECTROLE":
                String[] astrProjectRole = {"Role", "Description"};
                astr = astrProjectRole;
            break;
            case "CHSC_QUOTE_STATUS":
                String[] astrQuoteStatus = {"StatusID", "Name"};
                astr = astrQuoteStatus;
            break;
            case "CHSC_PO_STATUS":
                String[] astrPOStatus = {"StatusID", "Name"};
                astr = astrPOStatus;
            break;
            case "CHSC_PO":
                String[] astrPO = {"DBID", "POID"};
                astr = astrPO;
            break;
        }
        return astr;
    }

}
