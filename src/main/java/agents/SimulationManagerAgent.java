package agents;

import agentgui.core.application.Application;
import agentgui.envModel.p2Dsvg.imageProcessing.CombinedNameAndPos;
import agentgui.envModel.p2Dsvg.imageProcessing.ImageHelper;
import agentgui.envModel.p2Dsvg.ontology.Physical2DEnvironment;
import agentgui.envModel.p2Dsvg.ontology.Position;
import agentgui.envModel.p2Dsvg.ontology.PositionUpdate;
import agentgui.simulationService.agents.SimulationManagerAgentPhysical2D;
import agentgui.simulationService.environment.EnvironmentModel;
import agentgui.simulationService.time.TimeModelDiscrete;

import datasrc.AgentWithNameDirection;
import datasrc.CollissionAnswer;

import jade.core.AID;
import jade.core.behaviours.ParallelBehaviour;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

/**
 * This is an extended variant of the 'SimulationManagerAgent' Type for a (PHYSICAL_2D) environment.<br>
 */

public class SimulationManagerAgent extends SimulationManagerAgentPhysical2D {
	
	private ParallelBehaviour parallBehaviour;
	
	private static final long serialVersionUID = 2352755178178816591L;
	private Physical2DEnvironment localEnvModel = null;
	private TimeModelDiscrete time = null;

	private boolean DEBUG=false;	//true -> lösche nicht die SVG Dateien
	private HashMap<String, Position> lastPosition= new HashMap<String, Position>();
	private ArrayList<CombinedNameAndPos> handled= new ArrayList<CombinedNameAndPos>();
	private int is_same_counter = 0;
	private long lastStepTime=50;
	private long initalStepTime=lastStepTime;

	int numberOfAgents;
	
	/*
	 * Führe einen vorwärts Algorithmus Aus und gibt eine Liste der Agenten entlang der
	 * höheren y-Achse zurück
	 */
	
	
	private ArrayList<CombinedNameAndPos> arrange_forward_order(HashMap<String, PositionUpdate> mov)
	{
		ArrayList<CombinedNameAndPos> list= new ArrayList<CombinedNameAndPos>();	//Nummer, X,Y
		boolean already_insert=false;
		
		for(String aid : mov.keySet())
		{
			already_insert=false;
			Position cache=mov.get(aid).getNewPosition();	//X, Y
			Position p=new Position();
			p.setXPos(cache.getXPos());
			p.setYPos(p.getYPos());
			
			CombinedNameAndPos cb= new CombinedNameAndPos();
			cb.setName(aid);
			cb.setPos(p);
			
			for(int i=0;i < list.size();i++)
			{
				if( p.getYPos() < list.get(i).getPos().getYPos())
				{					
					list.add(i,cb);
					already_insert=true;
				}
			}
			if(!already_insert)
				list.add(cb);
		}		
	
		return list;
	}
	
	private boolean delete(ArrayList<CombinedNameAndPos> data, String id)
	{		
		for(CombinedNameAndPos cmpr : data)
		{
			if(cmpr.getName().equals(id))
			{
				// Returning right after remove means the for-each iterator is never advanced over
				// the changed list. Only the first match is removed.
				data.remove(cmpr);
				return true;
			}
		}
		return false;	
	}
	
	private void insert(int direction,CombinedNameAndPos pos, ArrayList<CombinedNameAndPos> list)
	{
		for(int i=0;i< list.size();i++)
		{	
			// Inserts before the first element with a larger y, keeping ascending y order. An
			// element with equal y goes after the existing ones.
			if(pos.getPos().getYPos()< list.get(i).getPos().getYPos())
			{ 
				list.add(i, pos);
				return;
			}
		}
		list.add(pos);
	}
	
	private boolean is_insight(String name,ArrayList<CombinedNameAndPos> ordedName)
	{
		// Linear scan by name; returns false for an empty list.
		for(CombinedNameAndPos cmr : ordedName)
			if(cmr.getName().equals(name))
				return true;
		return false;		
	}
	
	
		
	protected void proceedAgentAnswers(Hashtable<AID, Object> agentAnswers) {		
		try
		{
			HashMap<AID, PositionUpdate> visulationInfos=convertToPositionUpdateHashmap(this.agentAnswers);		
			/* für jeden Agent muss geschaut werden wird ihnen eine Nachricht geschickt oder nicht.
			  Mit der Hashmap wird festgehalten, wie jeder Agent denkt wo sein Ziel ist
			 */
			HashMap<String,PositionUpdate> converted= new HashMap<String, PositionUpdate>();		//Datenstruktur, die an 
			// ImageHelper.getDynamicCollission(HashMap) gesendet wird. Benötigt eine HashMap<String, PositionUpdate>
			HashMap<AID, Boolean> informToWait=new HashMap<AID, Boolean>();	//gibt an welche Agenten ein WAIT bekommen
			HashMap<Integer,ArrayList<CombinedNameAndPos>> groups= new HashMap<Integer,ArrayList<CombinedNameAndPos>>();	//Zum Speichern der Arrays mit den verschiendenen Gruppendaten	
			Set<AID> visKey= visulationInfos.keySet();
			CollissionAnswer collissionAnswer=new CollissionAnswer();	
			
			/*
			 * Diese schleife wird benötigt, weil getDynamicCollision einen String verlangt!
			 * Todo: Klasse ImageHelper zu ändern
			 */
			for(AID key : visKey)
			{
				// getDynamicCollision takes String keys, so agents are keyed by local name. Every
				// agent starts out marked to wait. An agent seen for the first time gets its first
				// position as its last one.
				converted.put(key.getLocalName(), visulationInfos.get(key));	//LocalName nehmen, weil zum Simulations-Agent
				informToWait.put(key, true);			
				lastPosition.putIfAbsent(key.getLocalName(), visulationInfos.get(key).getNewPosition());
			}
			this.updatePhysical2D(agentAnswers); // actual physical logic
			ImageHelper imageHelper=new ImageHelper("bla","bla",super.envHelper);
			HashMap<String,ArrayList<CombinedNameAndPos>> collisionsByAgent=imageHelper.getDynamicCollision(converted);					
			Set<String> collisionKeySet=collisionsByAgent.keySet();
			/*
			 * Jetzt werden erst mal alle kollisionen in groups einsortiert.
			 * Problem: Es wird jeder Agent geprüft, wärend dieser Prozess vom Agenten 0 an laufen müsste. 				
			 * Dadurch gibt es Agenten, die viele andere auskollidieren lassen.	 
			 */							
			Integer groupID=0;
			Position selfPosition=null;
			
			for(String agentenKeyForCollission : collisionKeySet)
			{
				PositionUpdate selfUpdate= converted.get(agentenKeyForCollission);		
				// An agent with no new position this round falls back to its stored position.
				// selfPosition stays null if neither map has the name.
				if(selfUpdate != null)
					selfPosition=selfUpdate.getNewPosition();
				else
					selfPosition=lastPosition.get(agentenKeyForCollission); //Nehme die Gesamtposition
							
				CombinedNameAndPos self=new CombinedNameAndPos();
				self.setName(agentenKeyForCollission);
				self.setPos(selfPosition);
				
				Integer counter=-1; //Der Zähler der Agenten Liste 			
				System.out.println("AgentKey:"+agentenKeyForCollission);
				ArrayList<CombinedNameAndPos> agentsThatCrash=collisionsByAgent.get(agentenKeyForCollission);
				System.out.println("Size:"+agentsThatCrash.size());
				/*
				 * Alle Gruppen abklappern, ob es Überschneidungen mit anderen gibt
				 */
				while(counter < groupID)
				{
					counter++;
					ArrayList<CombinedNameAndPos> groupWithAgent=groups.get(counter); // Möglicherweise Nullpointer					
					/*
					 * Sonderfall, dass groupWithAgent fehler ausgibt!
					 */
					if(groupWithAgent == null)
					{
						// A new group holds this agent's crash list plus the agent itself. Setting
						// counter to the incremented groupID ends the while loop.
						agentsThatCrash.add(self);
						groups.put(counter, agentsThatCrash);
						groupID++;
						counter=groupID;
						continue;						
					}					
					
					for(int i=0;i<agentsThatCrash.size();i++)//Jeder Crasher, wird mit jedem Agenten in Groups verglichen											
					{	
						String agentName=agentsThatCrash.get(i).getName();						
						/*
						 * Eine Überschneidung wurde gefunden
						 */
						if (is_insight(agentName,groupWithAgent))
						{
							/*
							 * Baue ArrayListe
							 */
							// When a crasher already belongs to an existing group, this agent's
							// crashers and the agent itself join that group, each once. Setting
							// counter to groupID stops the search.
							for(CombinedNameAndPos crasher : agentsThatCrash)
								if(!is_insight(crasher.getName(), groupWithAgent))
									groupWithAgent.add(crasher);
							if(!is_insight(self.getName(), groupWithAgent))
								groupWithAgent.add(self);
									
							counter=groupID;
							break;
						}
					}								
				}									
			}
			
			/*
			 * groupID enthält jetzt die Anzahl an Gruppen			
			 */
			
			/*
			 * Jetzt bestimmen, wohin die Agenten sich bewegen wollten. Nun werden die arraylisten in eine
			 * bestimmte Reihenfolge gebracht, wie sie bearbeitet werden sollen.			 
			 */			
			for(int group=0;group<groupID;group++)
			{
				/*
				 * collissionDirection : Ist ein Array für das speichern der Kollissionsbewegungsrichtung. Alle stehen hier hinter einander ab dem 0. Index.
				 */
				int[] collissionDirection = null;	
				int[] movingDirection=null;
				HashMap<Integer,ArrayList<AgentWithNameDirection>> orderByDirection= new HashMap<Integer, ArrayList<AgentWithNameDirection>>();
				
				//HIER MUSS GEARBEITET WERDEN!!
				ArrayList<CombinedNameAndPos> collisionGroup=groups.get(group);
				// A group of one member has no conflict; only its position is recorded for the
				// next round.
				if(collisionGroup.size() > 1)
				{
					collissionDirection=new int[collisionGroup.size()];
					movingDirection=new int[collisionGroup.size()];
					
					//Alternative
					// wenn direction vs ydifferenz =  dann Bewege in Richtung des Direction 
					//Differnz mit -1 oder 1 und das hängt vom Wert der Bewegung ab
					System.out.println("--------");
					System.out.println("GroupID:" +group);

					for(int i=0;i<collisionGroup.size();i++)
					{
						// lastPosition holds the agent's position from its last round alone, or its
						// first position if it has never been alone.
						Position lastAgentPosition=lastPosition.get(collisionGroup.get(i).getName());
						Position compareCollisionPosition=collisionGroup.get(i).getPos();
					
						float xDifference=lastAgentPosition.getXPos() - compareCollisionPosition.getXPos();	// Wenn es positiv ist, dann 3.Quadrant
						float yDifference = lastAgentPosition.getYPos() - compareCollisionPosition.getYPos();
					
						/*
						 * ZUERST COLLISSION DIRECTION BESTIMMEN
						 */								
						
						/*
						 * Bewegung nach OBEN
						 */
						if(xDifference == 0)
						{
							if(yDifference > 0 )
								collissionDirection[i]=3;
							else if(yDifference < 0)
								collissionDirection[i]=2;
						}
						/*
						 * Alle Bewegungen, die im QD3 oder QD1 passieren
						 */
						else if(xDifference > 0)
						{
							if(yDifference > 0)
								collissionDirection[i]=6;	//QD3
							else if(yDifference < 0)					
								collissionDirection[i]=7;	//QD1
							else
								collissionDirection[i]=1;	//Und gerade nach rechts (1.Quadrant)
						}
						/*
						 * Alle Bewegungen, die im QD2 oder QD4 passieren
						 */
						else
						{
							if(yDifference > 0)
								collissionDirection[i]=4;	//QD2
							else if(yDifference < 0)					
								collissionDirection[i]=5;	//QD4
							else
								collissionDirection[i]=0;	//Und gerade nach links (2.Quadrant)
						}
	
						/*
						 * DANN BEWEGUNGSRICHTUNG BESTIMMEN
						 */
						Position target=(converted.get(collisionGroup.get(i).getName())).getNewPosition();
						xDifference=lastAgentPosition.getXPos()- target.getXPos();
						yDifference=lastAgentPosition.getYPos()- target.getYPos();
					
						if(xDifference == 0)
						{
							if(yDifference > 0 )
								movingDirection[i]=3;
							else if(yDifference < 0)
								movingDirection[i]=2;					
						}					
						/*
						 * Alle Bewegungen, die im QD3 oder QD1 passieren
						 */
						else if(xDifference > 0)
						{
							if(yDifference > 0)
								movingDirection[i]=6;	//QD3
							else if(yDifference < 0)					
								movingDirection[i]=7;	//QD1
							else
								movingDirection[i]=1;	//Und gerade nach rechts (1.Quadrant)
						}
						/*
						 * Alle Bewegungen, die im QD2 oder QD4 passieren
						 */
						else
						{
							if(yDifference > 0)
								movingDirection[i]=4;	//QD2
							else if(yDifference < 0)					
								movingDirection[i]=5;	//QD4
							else
								movingDirection[i]=0;	//Und gerade nach links (2.Quadrant)
						}
					
						/*
						 * HIER MUSS NOCH SORTIERT WERDEN
						 */
						ArrayList<AgentWithNameDirection> agentsInDirection= orderByDirection.get(movingDirection[i]);
						if(agentsInDirection == null)
						{
							agentsInDirection=new ArrayList<AgentWithNameDirection>(); //Initalisiere die ArrayList für diese Richtung
							orderByDirection.put(movingDirection[i], agentsInDirection); //Lege die agentsInDirection in den HashMap und speichere diese für später
						}
							
						AgentWithNameDirection agentWithNameAndDirection=new AgentWithNameDirection(collisionGroup.get(i).getName(),collissionDirection[i]);
						agentsInDirection.add(agentWithNameAndDirection);
						System.out.println("Member:"+collisionGroup.get(i).getName());
						System.out.println("KollisionDirection:"+collissionDirection[i]);
						System.out.println("Moving Direction:"+movingDirection[i]);
						
						
						/*
						 * Das Senden muss hinter dem einfügen in orderByDirection
						 * passieren. Wenn der Kollissionber. in der for-Schleife ist
						 * ist die Leiste nicht vollständig aufgefüllt.						
						 */	
						if(i == collisionGroup.size()-1)
						{
							Set<Integer> directionSet=orderByDirection.keySet();
							for(Integer directionID : directionSet)
							{								
								ArrayList<AgentWithNameDirection> directionList=orderByDirection.get(directionID);
								directionList=sort(directionList,directionID);
								System.out.println("DirectionID:"+directionID);
								for(int listIndex=0;listIndex< directionList.size();listIndex++)
								{		
									AgentWithNameDirection tmpAgent=directionList.get(listIndex);
									boolean globalWaitForAnswer=true;
									while(globalWaitForAnswer)
									{										
										AID aid=new AID();
										aid.setLocalName(tmpAgent.getName());
										Thread.sleep(100);
										
										globalWaitForAnswer=!sendAgentNotification(aid, directionList);	//Versenden und Warten auf Paket									
									}																
								}								
							}						
						}
						
						System.out.println("--------");
					}					
				}
				else
				{
					lastPosition.put(collisionGroup.get(0).getName(), collisionGroup.get(0).getPos());	//Speichere die Position
				}				
			}
			// Visualisation and the next step run only if nothing above threw. An exception is
			// printed, and both are skipped for this round.
			super.fordwardToVisualation(visulationInfos);
			super.doNextSimulationStep();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/*
	 * movingDirection mit directionToCollision vergleichen und näher am Ragen dranhalten. 
	 */
	private ArrayList<AgentWithNameDirection> sort(ArrayList<AgentWithNameDirection> data, int movingDirection)
	{
		// Only moving directions 0 to 3 reorder anything; other values return the list unchanged.
		// For each position i, a later element whose collision direction is in the case's set is
		// swapped into i. Example for direction 2: [A(2), B(3)] becomes [B, A].
		for(int i=0;i< data.size();i++)
		{
			AgentWithNameDirection currentElement=data.get(i);				
			int directionToCollsion=currentElement.getDirectionToCollision();
			
			
			/*					
			 * Alle direction werden mit dem i-ten Element in der Liste verglichen.
			 */
			for(int k=i+1;k< data.size();k++)
			{				
				AgentWithNameDirection tmp=data.get(k);
				int cmprElementDirection=tmp.getDirectionToCollision();
				
				
				switch(movingDirection) //Alte Bewegungsrichtung vergleichen
				{		
					case 0 :	/* Von Quadrant 3: Richtung 7 oder 1
									Von Quadrant 2: 0
									Von Quadrant 4: 0*/
								if(cmprElementDirection == 1 || cmprElementDirection == 7 || cmprElementDirection==6)
								{
									//vergleich untereinander
									data.set(i, tmp);
									data.set(k, currentElement);
									// currentElement tracks the new occupant of slot i, so later
									// swaps move that element instead of the original one.
									currentElement=tmp;
								}
								
								break;
					case 1 :	/* Von Quadrant 3: Richtung 1
									Von Quadrant 2: 1
									Von Quadrant 4: 1*/
								if(cmprElementDirection == 0 || cmprElementDirection == 5 || cmprElementDirection==4)
								{
								//vergleich untereinander
								data.set(i, tmp);
								data.set(k, currentElement);
								currentElement=tmp;
								}
								break;
					
					case 2 :	/* Von Quadrant 3: 2 oder 3
									Von Quadrant 2: 3
									Von Quadrant 4: 2*/
								if(cmprElementDirection== 3)
								{
									//vergleich untereinander
									data.set(i, tmp);
									data.set(k, currentElement);
									currentElement=tmp;
								}								
								/*
								 * Immer im Uhrzeigersinn rum eliminieren.
								 * Von oben rechts nach oben links.
								 */
								break;
					case 3 :	/* Von Quadrant 3: 2
									Von Quadrant 2: 2 oder 3
									Von Quadrant 4: 3*/
								if(cmprElementDirection== 2)
								{
									//vergleich untereinander
									data.set(i, tmp);
									data.set(k, currentElement);
									currentElement=tmp;
								}
								/*
								 * Immer im Uhrzeigersinn rum eliminieren.
								 */
								break;
					
				};						
			}
		}			
		return data;		
	}
	
	
	
	
	@Override
	protected void setup() {
		// The parent setup runs first. The environment model must be set and the agents started
		// before the simulation behaviour is added.
		super.setup();
		initSimulation();
		super.addSimulationBehaviour();
	}
	
	public void initSimulation() {
		// create global environment model used by setter method at the end of this init method
		EnvironmentModel globalEnvModel = getInitialEnvironmentModel();
		super.setEnvironmentModel(globalEnvModel);	
		
		//Erstellen der Agenten
		String moveAgent = MovingAgent.class.getSimpleName();		
		Application.JadePlatform.jadeAgentStart(moveAgent, MovingAgent.class.getName(),new String[] {moveAgent, "target"});
		
		String movAgent2 = "mov2";
		Application.JadePlatform.jadeAgentStart(movAgent2, MovingAgent.class.getName(),new String[] {movAgent2, "target"});
		System.out.println("Agenten gestartet!");				
		// Must equal the number of agents started above; convertToPositionUpdateHashmap counts it
		// down.
		numberOfAgents=2;
	}
	
	
	public HashMap<AID,PositionUpdate> convertToPositionUpdateHashmap(Hashtable<AID,Object> answer)
	{
		Set<AID> keys=answer.keySet();
		Object[] newKeys=keys.toArray();
		HashMap<AID, PositionUpdate> result=new HashMap<AID, PositionUpdate>();
		for(int i=0; i< newKeys.length;i++)
		{
			AID aid=(AID)newKeys[i];
			// Every answer is cast to PositionUpdate, so any other answer type throws
			// ClassCastException.
			PositionUpdate posUpdate=(PositionUpdate) answer.get(aid);
				// Both coordinates equal to Float.MIN_VALUE mark an agent that has finished. It is
				// left out of the result and the agent count drops by one; at zero,
				// doSingleSimulationSequennce ends the simulation.
				if((posUpdate.getNewPosition().getXPos()==Float.MIN_VALUE) && (posUpdate.getNewPosition().getYPos()==Float.MIN_VALUE))
				{
					System.out.println("Decrease Agents!");
					numberOfAgents--;
				}
				else
				{
					System.out.println(aid.getLocalName()+","+posUpdate.getNewPosition().getXPos()+","+posUpdate.getNewPosition().getYPos());
					result.put(aid, posUpdate);
				}						
		}		
		return result;
	}
	
	public void delete_file()
	{		
		String executionPath=System.getProperty("user.dir");		
		File file = new File(executionPath);			
	    String[] filenames = file.list();
	       
	    // file.list() gives bare names, so only entries ending in .svg or .jpg are matched.
	    for (String filename : filenames)	    	
	    {
	        if (filename.endsWith(".svg") || filename.endsWith(".jpg") ) 
	        {
	           File tmp= new File(filename); 
	           tmp.delete(); 
	        }
	    }
	}	
	
	public void doSingleSimulationSequennce()
	{
		// Once every agent has reported finished, the agent shuts itself down and removes .svg and
		// .jpg files from the working directory unless DEBUG is set. The return keeps it from
		// stepping again.
		if(numberOfAgents == 0)
		{
			super.takeDown();
			super.doDelete();
			System.out.println("L\u00f6sche files!!!");
			if(!DEBUG)
				this.delete_file();
			return;
		}				
		
		try {
			super.resetEnvironmentInstanceNextParts();
			// Steps with the current count, which shrinks as agents report finished.
			super.stepSimulation(numberOfAgents);		
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Order z.B.: Simulation Setup
	 *
	 * @return the initial environment model
	 */
	public EnvironmentModel getInitialEnvironmentModel() {
		
		// initialize a global environment model to be returned
		time = new TimeModelDiscrete(new Long(initalStepTime));
		EnvironmentModel globalEnvModel = new EnvironmentModel();
		// set the time model to global environment model
		localEnvModel = super.envHelper.getEnvironment();
		globalEnvModel.setTimeModel(time);
		globalEnvModel.setAbstractEnvironment(localEnvModel);
		// use same object reference for an environment for display
		globalEnvModel.setDisplayEnvironment(localEnvModel);
		return globalEnvModel;
	}

}
