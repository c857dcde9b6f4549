package net.welbero.anshar.component;

/**
 * The "this body was investigated" flag of a player body. On wathe, BodyComponentsMixin adds it to
 * noellesroles' body component; on sre, BodyInteractionState carries it.
 */
public interface BodyComponent {
	boolean anshar$isInvestigation();

	void anshar$setInvestigation(boolean investigation);
}
