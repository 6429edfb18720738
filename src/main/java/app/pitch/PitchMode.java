/*
 * Declares the two PitchMode constants, Single and MelBankTrans.
 */
package app.pitch;

public enum PitchMode {
  Single,
  MelBankTrans,
}
