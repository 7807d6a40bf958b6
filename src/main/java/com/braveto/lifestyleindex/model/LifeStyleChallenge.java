/*
 * Plain record of one challenge between two users: who challenged whom, when, and its status.
 */
package com.braveto.lifestyleindex.model;

public class LifeStyleChallenge {
    public long challengeUserId;
    public long beChallengedUserId;
    public long timestamp;
    public long challengeStatus;
}
