/*
 * Builds Weka ARFF datasets from comma-separated feature files for a target set and a reference
 * set, then rewrites each dataset so its first column becomes a nominal id attribute. main runs
 * makeArff and then discretize on each ARFF file it wrote, all derived from one base path. The
 * remaining helpers read edge-list text files, whose lines hold two numeric node ids, to count
 * nodes, compare node sets, or cut a graph down to a random fraction of its nodes. Methods share
 * no state and pass data only through files named by appending suffixes to a base path.
 */
package test;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.SparseInstance;
import weka.core.converters.ArffSaver;

public class Test {
	
	public static void main(String[] args) throws Exception {
		
		String iBase = "./data/net-frac-0.1_lattice-threshold-0_bin-size-0.5_target-voice_ref-sms/att";
		
		// makeArff must run first, because the two discretize calls read the -reference.arff and
		// -target.arff files it writes.
		makeArff(iBase, true);
		discretize(iBase+"-reference.arff", iBase+"-reference-nominal.arff", true);
		discretize(iBase+"-target.arff", iBase+"-target-nominal.arff", true);
	}
	
	
	public static void check2(String iBase) throws Exception {
		Scanner scan = new Scanner(new FileReader(iBase+"-reference-graph.txt"));
		Set<String> ref = new HashSet<String>();
		while(scan.hasNext()) {
			// Splitting on any non-digit character yields the two endpoint ids as the first two
			// pieces, so "12 34" gives "12" and "34". A line with a single id gives one piece and
			// parts[1] throws.
			String[] parts = scan.nextLine().split("[^0-9]");
			ref.add(parts[0]);
			ref.add(parts[1]);
		}
		scan.close();
		System.out.println("ref num of unique nodes: " + ref.size());
		scan = new Scanner(new FileReader(iBase+"-target-graph.txt"));
		Set<String> tar = new HashSet<String>();
		while(scan.hasNext()) {
			String[] parts = scan.nextLine().split("[^0-9]");
			tar.add(parts[0]);
			tar.add(parts[1]);
		}
		scan.close();
		System.out.println("tar num of unique nodes: " + tar.size());
		int count = 0;
		for(String r: ref) {
			// Counts reference nodes that are absent from the target set; the second loop below
			// does the reverse.
			if(!tar.contains(r)) count++;
		}
		System.out.println("ref num of nodes not in tar: "+count);
		count = 0;
		for(String t: tar) {
			if(!ref.contains(t)) count++;
		}
		System.out.println("tar num of nodes not in ref: "+count);
	}
		
		
	public static void check1(String iBase) throws Exception {
		FileReader refReader = new FileReader(iBase+"-reference-nominal.arff");
		Instances ref = new Instances(refReader);
		refReader.close();
		FileReader tarReader = new FileReader(iBase+"-target-nominal.arff");
		Instances tar = new Instances(tarReader);
		tarReader.close();
		
		Set<String> refNodes = new HashSet<String>();
		Set<String> tarNodes = new HashSet<String>();
		// Reads the values declared by the nominal id attribute in the ARFF header rather than
		// scanning instance rows.
		Attribute idAttr = ref.attribute("id");
		for(int i=0; i<idAttr.numValues(); i++) {
			refNodes.add(idAttr.value(i));
		}
		System.out.println("ref nodes size: " + refNodes.size());
		idAttr = tar.attribute("id");
		for(int i=0; i<idAttr.numValues(); i++) {
			tarNodes.add(idAttr.value(i));
		}
		System.out.println("tar nodes size: " + tarNodes.size());
		int count = 0;
		for(String r: refNodes) {
			if(!tarNodes.contains(r)) count++;
		}
		System.out.println("ref nbum of unique nodes: " + count);
		count = 0;
		for(String t: tarNodes) {
			if(!refNodes.contains(t)) count++;
		}
		System.out.println("tar nbum of unique nodes: " + count);
	}
	
		
	public static void reduceGraphs(String baseOut, String targetGraphFilePath, String refGraphFilePath, double fraction) throws Exception {
		Scanner scan = new Scanner(new File(targetGraphFilePath));
		// determine nodes
		Set<String> nodes = new TreeSet<String>();
		while(scan.hasNext()) {
			String[] lineArr = scan.nextLine().split("[^0-9]");
			nodes.add(lineArr[0]);
			nodes.add(lineArr[1]);
		}
		scan.close();
		System.out.println("nodes size before: " + nodes.size());
		List<String> nodesList = new ArrayList<String>(nodes.size());
		for(String node: nodes) {
			nodesList.add(node);
		}
		
		Random r = new Random();
		// floor of fraction times node count, e.g. fraction 0.1 on 25 nodes keeps 2.
		int newSize = (int)Math.floor(fraction*nodes.size());
		System.out.println("new size should be: "+newSize);
		while(nodesList.size() > newSize) {
			// Removes random positions until newSize nodes remain. The Random is unseeded, so each
			// run keeps a different sample.
			nodesList.remove(r.nextInt(nodesList.size()));
		}
		// Rebuilt as a TreeSet so the nodes file is written in sorted string order and lookups
		// below are fast.
		nodes = new TreeSet<String>(nodesList);
		System.out.println("nodes size after: " + nodes.size());
		
		BufferedWriter nodesBw = new BufferedWriter(new FileWriter(baseOut+"-nodes.txt"));
		for(String node: nodes) {
			nodesBw.write(node+"\n");
			nodesBw.flush();
		}
		nodesBw.close();
		
		scan = new Scanner(new File(targetGraphFilePath));
		BufferedWriter bw = new BufferedWriter(new FileWriter(baseOut+"-target-graph.txt"));
		// Collects only nodes that occur in a kept target edge. A sampled node with no edge to
		// another sampled node is therefore absent here, even though it appears in the -nodes.txt
		// file.
		Set<String> tarNodes = new TreeSet<String>();
		while(scan.hasNext()) {
			String line = scan.nextLine();
			String[] lineArr = line.split("[^0-9]");
			if(nodes.contains(lineArr[0]) && nodes.contains(lineArr[1])) {
				tarNodes.add(lineArr[0]);
				tarNodes.add(lineArr[1]);
				bw.write(line+"\n");
				bw.flush();
			}
		}
		scan.close();
		bw.close();
		
		scan = new Scanner(new File(refGraphFilePath));
		bw = new BufferedWriter(new FileWriter(baseOut+"-reference-graph.txt"));
		while(scan.hasNext()) {
			String line = scan.nextLine();
			String[] lineArr = line.split("[^0-9]");
			// Reference edges are filtered by tarNodes, not by the full sample, so both output
			// graphs cover the same connected subset.
			if(tarNodes.contains(lineArr[0]) && tarNodes.contains(lineArr[1])) {
				bw.write(line+"\n");
				bw.flush();
			}
		}
		scan.close();
		bw.close();
	}

	
	public static void countUniqueNodes(String graphFilePath) throws Exception {
		Scanner scan = new Scanner(new File(graphFilePath));
		// determine nodes
		Set<String> nodes = new HashSet<String>();
		while(scan.hasNext()) {
			// Splits on commas only, unlike the other graph readers, which accept any non-digit
			// separator.
			String[] lineArr = scan.nextLine().split(",");
			nodes.add(lineArr[0]);
			nodes.add(lineArr[1]);
		}
		scan.close();
		System.out.println("number of unique nodes in " + graphFilePath + ": " + nodes.size());
	}
	
	
	public static void makeArff(String base, boolean sparse) throws Exception {
		// read features
		Scanner featuresScan = new Scanner(new File(base+"-features.txt"));
		Scanner targetScan = new Scanner(new File(base+"-target.txt"));
		Scanner referenceScan = new Scanner(new File(base+"-reference.txt"));
		// Only the first line of the features file is read; it supplies the attribute names that
		// follow the id.
		String[] features = featuresScan.nextLine().split(",");
		featuresScan.close();
		FastVector attrs = new FastVector(features.length);
		// add id attribute
		attrs.addElement(new Attribute("id"));
		for(String attr: features) {
		      attrs.addElement(new Attribute(attr));
		}
		// Both datasets share the same attribute vector, so target and reference files have
		// identical headers.
		Instances target = new Instances(base+"-target", attrs, 0);
		Instances reference = new Instances(base+"-reference", attrs, 0);
		
		
		while(targetScan.hasNext()) {
			String[] vector = targetScan.nextLine().split(",");
			Instance inst;
			if(sparse) inst = new SparseInstance(attrs.size());
			else inst = new Instance(attrs.size());
			for(int i=0; i<attrs.size(); i++) {
				// Every column is parsed as a double; a row with too few columns throws, and extra
				// columns are ignored.
				inst.setValue((Attribute)attrs.elementAt(i), Double.parseDouble(vector[i]));
			}
			target.add(inst);
		}
		targetScan.close();
		while(referenceScan.hasNext()) {
			String[] vector = referenceScan.nextLine().split(",");
			Instance inst;
			if(sparse) inst = new SparseInstance(attrs.size());
			else inst = new Instance(attrs.size());
			for(int i=0; i<attrs.size(); i++) {
				inst.setValue((Attribute)attrs.elementAt(i), Double.parseDouble(vector[i]));
			}
			reference.add(inst);
		}
		referenceScan.close();
		
		writeSetToARFF(base+"-target.arff", target);
		writeSetToARFF(base+"-reference.arff", reference);
	}
	
	
	public static void writeSetToARFF(String filename, Instances set) throws IOException
	{
	    try
	    {
	      ArffSaver saver = new ArffSaver();
	      saver.setInstances(set);
	      saver.setFile(new File(filename));
	      saver.writeBatch();
	    }
	    catch (IOException ioe)
	    {
	      ioe.printStackTrace();
	      // The stack trace is printed and the exception is rethrown, so callers still fail on a
	      // write error.
	      throw ioe;
	    }
	}
	
	
	public static void discretize(String in, String out, boolean sparse) throws Exception {
		
		FileReader reader = new FileReader(in);
		Instances data = new Instances(reader);
		reader.close();
		Set<String> nodes = new HashSet<String>();
		for(int i=0; i<data.numInstances(); i++) {
			// The id is cast to long before becoming a string, so 42.0 and 42.7 both become "42"
			// and collapse into one nominal value.
			nodes.add(String.valueOf((long)data.instance(i).value(0)));
		}
		
		FastVector idAttrVector = new FastVector(nodes.size());
		for(String node: nodes) {
			idAttrVector.addElement(node);
		}
		
		// Nominal values follow HashSet iteration order, not numeric order.
		Attribute id = new Attribute("id", idAttrVector);
        
		// create FastVector with attributes (needed for dataset)
		FastVector attrList = new FastVector(data.numAttributes());
        attrList.addElement(id);
        // Remaining attributes keep their input positions, so index j in the new instance matches
        // index j in the original.
        for(int i=1; i<data.numAttributes(); i++) {
        	attrList.addElement(data.attribute(i));
        }

		// create empty dataset
		Instances nomData = new Instances("Re-ID", attrList, data.numInstances());
		for(int i=0; i<data.numInstances(); i++) {
			Instance original = data.instance(i);
			Instance inst;
			if(sparse) inst = new SparseInstance(original.numAttributes());
			else inst = new Instance(original.numAttributes());
			// Uses the same long conversion as the value set above, so the string is always one of
			// the id attribute's declared values.
			String value = String.valueOf((long)original.value(0));
			inst.setValue((Attribute)attrList.firstElement(), value);
			for(int j=1; j<original.numAttributes(); j++) {
				inst.setValue(j, original.value(j));
			}
			nomData.add(inst);
		}
		
		writeSetToARFF(out, nomData);
	}
}
