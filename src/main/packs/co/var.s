# co.pak /var.s: declares every script variable (run line by line by reset2 on a new game)
# gs: story step (0 start, 1 talked to the elder, 2 read the stele, 3 in the camp, 4 ending)
:gs=0
# talk: how often the elder was spoken to
:talk=0
# tr: 1 once the tutorial spell message (/dialogendtra.s) was shown
:tr=0
