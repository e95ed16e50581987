package com.tyganeutronics.timedifference.interfaces

/** Marks the activity that hosts the calculator. */
interface ReviewableActivity
