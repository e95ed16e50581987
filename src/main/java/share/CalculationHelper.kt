package share

/** Held by the calculator screen; it has no members in use. */
class CalculationHelper
