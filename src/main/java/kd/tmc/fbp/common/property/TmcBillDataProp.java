/*
 * Base class of the bill key classes (FcaTransBillProp, FeeDetailEntryProp and
 * GuaranteeContractProp); it declares no keys of its own.
 */
package kd.tmc.fbp.common.property;

/**
 *
 * <p>Base class for TMC bills.</p>
 *
 */
public class TmcBillDataProp {
}
